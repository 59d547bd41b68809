/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub.controls;

import javax.swing.JLabel;

public class IALabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public IALabel(String text) {
		super(text);
	}
}
