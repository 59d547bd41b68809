package com.ibm.tcr.reportinstaller.panel;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/** 
 * A node in the <code>JTree</code>.
 */
public class CheckableTreeNode extends DefaultMutableTreeNode
{
	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";
	
	private static final long serialVersionUID = 1L;

	private boolean isSelected;
	private boolean isEnabled;

	/**
	 * Constructor.
	 * 
	 * @param isEnabled
	 *            boolean - value is set to true if a node is enabled
	 */
	public CheckableTreeNode(boolean isEnabled)
	{
		this(null, isEnabled);
	}

	/**
	 * Constructor. The node allows children and is not selected.
	 * 
	 * @param userObject
	 *            The <code>Object</code> value of the node
	 * @param isEnabled
	 *            boolean - value is set to true if a node is enabled
	 */
	public CheckableTreeNode(Object userObject, boolean isEnabled)
	{
		this(userObject, true, false, isEnabled);
	}

	/**
	 * Constructor.
	 * 
	 * @param userObject
	 *            The <code>Object</code> value of the node
	 * @param allowsChildren
	 *            boolean - if true, the node can have children
	 * @param isSelected
	 *            boolean - value is set to true if a node is selected
	 * @param isEnabled
	 *            boolean - value is set to true if a node is enabled
	 */
	public CheckableTreeNode(Object userObject, boolean allowsChildren, boolean isSelected, boolean isEnabled)
	{
		super(userObject, allowsChildren);
		this.isSelected = isSelected;
		this.isEnabled = isEnabled;

	}

	/**
	 * Recursively set children and sub-children is selected or not (true or false).
	 * 
	 * @param isSelected
	 *            boolean - value is set to true if a node is selected
	 */
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;

		// children stays null until a child is added, so a leaf just updates its own flag.
		if (children != null)
		{
			Enumeration enumeration = children.elements();
			while (enumeration.hasMoreElements())
			{
				// Every child must be a CheckableTreeNode or the cast throws ClassCastException.
				CheckableTreeNode treeNode = (CheckableTreeNode) enumeration.nextElement();
				// Disabled children are skipped, together with their whole subtree, so their
				// selection state is kept.
				if (treeNode.isEnabled())
				{
					treeNode.setSelected(isSelected);
				}
			}
		}
	}

	/**
	 * Set selection status for one node. Not involves any of children or sub-children nodes.
	 * 
	 * @param isSelected
	 *            boolean - value is set to true if a node is selected
	 */
	public void setSelectedOne(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * Returns if the node is selected.
	 * 
	 * @return <code>true</code> if the node is selected<br>
	 *         <code>false</code> otherwise
	 */
	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * Returns if the node is enabled.
	 * 
	 * @return <code>true</code> if the node is enabled<br>
	 *         <code>false</code> otherwise
	 */
	public boolean isEnabled()
	{
		return isEnabled;
	}

}
