/*
 * Turns mouse clicks on a checkbox tree into selection changes. A click shows the clicked
 * feature's description in the panel's shared text area and toggles the node if it is enabled. It
 * then recomputes the check state of each ancestor and enables the installer's Next button only
 * while at least one leaf is selected. The selected leaves are collected depth-first into a
 * comma-separated list of report codes.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens for a node selection.
 */
class NodeSelectionListener extends MouseAdapter
{
	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	JTree tree;
	TCRFeatureTreePanel panel;
	private final String className = getClass().getName();
	
	NodeSelectionListener(JTree tree)
	{
		this.tree = tree;
	}

	/**
	 * Constructor.
	 * @param tree The <code>JTree</code>
	 * @param panel The <code>TCRFeatureTreePanel</code>
	 */
	public NodeSelectionListener(JTree tree, TCRFeatureTreePanel panel)
	{
		this(tree);
		this.panel = panel;
	}

	/**
	 * A click outside any row gives row -1, and getPathForRow then returns null, so the click is
	 * ignored.
	 */
	public void mouseClicked(MouseEvent event)
	{
		int x = event.getX();
		int y = event.getY();
		int row = tree.getRowForLocation(x, y);
		TreePath path = tree.getPathForRow(row);
		if (path != null)
		{
			Logger.logTraceInfo(className, "mouseClicked", "Clicked node");
			CheckableTreeNode node = (CheckableTreeNode) path.getLastPathComponent();

			// Shows feature description once the one of the features name is clicked
			TCRFeatureTreePanel.featureDescArea.setText(((ReportData)node.getUserObject()).getDescription());
			TCRFeatureTreePanel.featureDescArea.setCaretPosition(0);
			// A disabled node still shows its description but cannot be toggled; setSelected also
			// carries the new state down to enabled descendants.
			if (node.isEnabled())
			{
				node.setSelected(!node.isSelected());
			}

			// The whole tree is rescanned after every click, so the Next button reflects every
			// selected leaf, not just the clicked one.
			if (!(getSelectedFeatures()).equals(""))
			{
				((GUIAccess) panel.customCodePanelProxy.getService(GUIAccess.class)).setNextButtonEnabled(true);
			}
			else
				((GUIAccess) panel.customCodePanelProxy.getService(GUIAccess.class)).setNextButtonEnabled(false);

			// Ancestors are updated after the toggle so their boxes match the new state of the
			// children.
			if (node.getParent() != null)
				updateParentNode((CheckableTreeNode) node.getParent());

			((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
			// nodeStructureChanged refreshes only the clicked subtree; a click on the first row
			// also makes the whole tree lay out and paint again.
			if (row == 0)
			{
				tree.revalidate();
				tree.repaint();
			}

		}
	}

	/**
	 * Marks a parent selected if at least one child is both selected and enabled, and clears it
	 * otherwise; setSelectedOne leaves the children untouched. The method then repeats for each
	 * ancestor up to the root. Example: a parent whose only selected child is disabled becomes
	 * unselected.
	 */
	private void updateParentNode(CheckableTreeNode node)
	{
		String methodName = "updateParentNode";
		boolean isSelectedChild = false;
		if (node != null)
		{
			for (int ii = 0; ii < node.getChildCount(); ii++)
			{
				if (((CheckableTreeNode) node.getChildAt(ii)).isSelected() && ((CheckableTreeNode) node.getChildAt(ii)).isEnabled())
				{
					isSelectedChild = true;
					break;
				}
			}
			node.setSelectedOne(isSelectedChild);
			if (node.getParent() != null)
				updateParentNode((CheckableTreeNode) node.getParent());
		}
		else
		{
			Logger.traceErr(className + "." + methodName + ": method was called with 'null' value as parameter.");
		}
	}

	/**
	 * Depth-first walk that appends the code of each selected leaf to s. Inner nodes are always
	 * descended into, whatever their own check state. Example: with leaves A and C selected under
	 * different branches, the result is "A,C".
	 */
	private String getAllTreeLeafs(TreeNode node, String s)
	{
		// Method returns string with all selected Leafs in a tree
		Enumeration enumeration = node.children();
		while (enumeration.hasMoreElements())
		{
			TreeNode nextElement = (TreeNode) enumeration.nextElement();

			// A leaf adds its code only if selected; continue skips the recursive call, which
			// leaves have no use for.
			if (nextElement.isLeaf())
			{
				if (((CheckableTreeNode) nextElement).isSelected())
					if (s.equalsIgnoreCase(""))
					{
						s = ((ReportData)((CheckableTreeNode) nextElement).getUserObject()).getCode();
					}
					else
						s = s + "," + ((ReportData)((CheckableTreeNode) nextElement).getUserObject()).getCode();
				continue;
			}
			s = getAllTreeLeafs(nextElement, s);
		}
		return s;
	}

	/**
	 * Returns the empty string when there is no tree or no selected leaf; mouseClicked reads that
	 * as nothing chosen.
	 */
	private String getSelectedFeatures()
	{
		String s = "";
		if (tree != null)
		{
			TreeModel model = tree.getModel();

			TreeNode root = (TreeNode) model.getRoot();

			s = getAllTreeLeafs(root, s);
			Logger.logTraceError(className, "getSelectedFeatures", "getSelectedFeatures : " + s);

		}
		return s;
	}
}
