package com.ibm.tcr.reportinstaller.panel;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The label beside the check box of a <code>CheckableTreeNode</code>; a selected row is painted
 * in the tree's selection colours and the focused row gets a border.
 */
public class TreeNodeLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	private boolean isSelected;
	private boolean hasFocus;

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
		// The text colour follows the state so that it stays readable on the background that paint
		// fills.
		setForeground(UIManager.getColor(isSelected ? "Tree.selectionForeground" : "Tree.textForeground"));
	}

	public void setFocus(boolean hasFocus)
	{
		this.hasFocus = hasFocus;
	}

	public void paint(Graphics g)
	{
		g.setColor(UIManager.getColor(isSelected ? "Tree.selectionBackground" : "Tree.textBackground"));
		// This fill comes before super.paint, which draws the text over it.
		g.fillRect(0, 0, getWidth(), getHeight());
		if (hasFocus)
		{
			g.setColor(UIManager.getColor("Tree.selectionBorderColor"));
			// Minus one keeps the right and bottom edges of the border inside the label.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		super.paint(g);
	}
}
