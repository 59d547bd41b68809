package com.ibm.tcr.reportinstaller.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders <code>CheckableTreeNode</code>.
 */
public class CheckableTreeRenderer extends JPanel implements TreeCellRenderer
{

	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";
	
	JCheckBox checkBox;
	TreeNodeLabel treeLabel;

	/**
	 * Constructor.
	 */
	public CheckableTreeRenderer()
	{
		// The null layout means children are positioned only by doLayout.
		setLayout(null);
		checkBox = new JCheckBox();
		treeLabel = new TreeNodeLabel();
		add(checkBox);
		add(treeLabel);
		checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
		treeLabel.setForeground(UIManager.getColor("Tree.textForeground"));
	}

	/**
	 * Return the tree cell renderer component.
	 * 
	 * @param tree
	 *            The <code>JTree</code>
	 * @param value
	 *            The <code>Object</code> value
	 * @param isSelected
	 *            <code>boolean</code> value - true if a node is selected
	 * @param expanded
	 *            <code>boolean</code> value - true if the node is expanded
	 * @param leaf
	 *            <code>boolean</code> value - true if the node is leaf
	 * @param row
	 *            <code>int</code> value - the row the node is in
	 * @param hasFocus
	 *            <code>boolean</code> value - true if the node has focus
	 * @return the tree cell renderer component as <code>Component</code>
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, hasFocus);
		setEnabled(tree.isEnabled());
		// value must be a CheckableTreeNode; a different node type throws ClassCastException.
		boolean nEnabled = ((CheckableTreeNode) value).isEnabled();
		checkBox.setEnabled(nEnabled);
		checkBox.setSelected(((CheckableTreeNode) value).isSelected());
		treeLabel.setEnabled(nEnabled);
		treeLabel.setFont(tree.getFont());
		treeLabel.setText(stringValue);
		treeLabel.setSelected(isSelected);
		treeLabel.setFocus(hasFocus);
		// The icon is cleared because the checkbox takes its place.
		treeLabel.setIcon(null);
		// The same panel is returned for every cell, so every property must be set on each call or
		// values from the previous row remain.
		return this;
	}

	/**
	 * Return the preferred size of the component.
	 * 
	 * @return size as a dimension
	 */
	public Dimension getPreferredSize()
	{
		Dimension dCheck = checkBox.getPreferredSize();
		Dimension dLabel = treeLabel.getPreferredSize();
		// Width is the sum of both parts and height is the taller one, e.g. check 21x21 and label
		// 80x16 give 101x21.
		return new Dimension(dCheck.width + dLabel.width, dCheck.height < dLabel.height ? dLabel.height
				: dCheck.height);
	}

	/**
	 * Lays out this container.
	 */
	public void doLayout()
	{
		int x = 0;
		int y = 0;
		Dimension dCheck = checkBox.getPreferredSize();
		Dimension dLabel = treeLabel.getPreferredSize();

		// The shorter component is centred vertically against the taller one, e.g. heights 16 and
		// 21 give an offset of (21-16)/2 = 2.
		if (dCheck.height < dLabel.height)
		{
			x = 0;
			y = (dLabel.height - dCheck.height) / 2;
		}
		else
		{
			x = 0;
			y = 0;
		}

		checkBox.setLocation(x, y);
		checkBox.setBounds(x, y, dCheck.width, dCheck.height);

		x = dCheck.width;
		y = 0;

		if (dLabel.height < dCheck.height)
		{
			x = dCheck.width;
			y = (dCheck.height - dLabel.height) / 2;
		}
		else
		{
			x = dCheck.width;
			y = 0;
		}

		treeLabel.setLocation(x, y);
		treeLabel.setBounds(x, y, dLabel.width, dLabel.height);
	}

	/**
	 * Sets the background color.
	 * 
	 * @param color
	 *            the <code>Color</code>
	 */
	public void setBackground(Color color)
	{
		// Look-and-feel default colours are replaced by null so the panel takes its parent's
		// background.
		if (color instanceof ColorUIResource)
			color = null;
		super.setBackground(color);
	}
}
