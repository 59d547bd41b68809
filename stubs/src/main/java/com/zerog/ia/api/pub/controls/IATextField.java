/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub.controls;

import java.awt.Dimension;

import javax.swing.JPasswordField;

/** A text field that shows what is typed, or hides it when made with the style 1. */
public class IATextField extends JPasswordField {
	private static final long serialVersionUID = 1L;

	public IATextField() {
		this("");
	}

	public IATextField(String text) {
		super(text);
		setEchoChar((char) 0);
	}

	public IATextField(int style) {
		if (style != 1)
			setEchoChar((char) 0);
	}

	/** As high as the text, so that a layout does not stretch it. */
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
}
