/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Set by the host before any panel is loaded; static initialisers read it. */
	public static CustomCodePanelProxy customCodePanelProxy;

	/** False skips the panel. */
	public abstract boolean setupUI(CustomCodePanelProxy proxy);

	public void panelIsDisplayed() {
	}

	public boolean okToContinue() {
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public String getTitle() {
		return "";
	}
}
