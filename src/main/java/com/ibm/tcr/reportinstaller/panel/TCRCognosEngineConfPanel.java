/*
 * Shows one installer panel that asks for a user name and a password, then copies both, trimmed,
 * into installer variables when the user moves forward. The panel is built on the first setupUI
 * call, and later calls reuse the same fields, so values typed earlier stay in them. Backward
 * navigation is never blocked.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.controls.IALabel;
import com.zerog.ia.api.pub.controls.IATextField;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TCRCognosEngineConfPanel extends CustomCodePanel
{
	public static final String COPYRIGHT = "Sample Company Confidential\nOCO Source Materials\nxxxx-xxx\n" +
		        			"(C) Copyright Sample Company 2011.  All rights reserved.\n" + 
		        			"The source code for this program is not published or otherwise\n" +
		        			"divested of its trade secrets, irrespective of what has been\n" +
		        			"deposited with the U.S. Copyright Office.\n\n";
				
	/**
	 * Guards setupUI so that repeated calls don't add a second set of components to the panel.
	 */
	private boolean initialized = false;
	
	private IATextField userNameField;
	private IATextField passwordField;
	private final int RIGID = 15;

	public boolean setupUI(CustomCodePanelProxy proxy)
	{
		if (initialized) 
		{
			return true;
		}
		
		// The user name field starts prefilled with a fixed default value.
		userNameField = new IATextField("tipadmin");
		passwordField = new IATextField(1);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
		wrapper.setBackground(Color.WHITE);
		wrapper.add(new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.TCRCognosEngineConfPanel.EnterCogUsrName}")));
		wrapper.add(userNameField);
		wrapper.add(Box.createRigidArea(new Dimension(0, RIGID)));
		wrapper.add(new IALabel(proxy.substitute("$L{ReportInstaller.TCRCognosEngineConfPanel.EnterCogUsrPass}")));
		wrapper.add(passwordField);
		wrapper.add(Box.createRigidArea(new Dimension(0, RIGID)));
		// A fixed 180-pixel gap after the fields pads the bottom of the scrolled content.
		wrapper.add(Box.createRigidArea(new Dimension(0,180)));
		JScrollPane pane = new JScrollPane(wrapper);
		
		pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		add(pane);		
		initialized = true;
		
		return true;
	}

	public boolean okToContinue()
	{
		// Both values are trimmed, so leading or trailing spaces in a password are dropped too.
		// Empty input is stored as an empty string and is never rejected, because the method
		// always returns true.
		String userName = userNameField.getText().trim();
		String password = passwordField.getText().trim();
		
		customCodePanelProxy.setVariable("$tip.user.name$", userName);
		customCodePanelProxy.setVariable("$tip.user.pass$", password);

		return true;
	}

	public boolean okToGoPrevious()
	{
		return true;
	}

	public void panelIsDisplayed() {}

	public String getTitle()
	{
		return customCodePanelProxy.substitute("$L{ReportInstaller.TCRCognosEngineConfPanel.CogEngConf}");
	}
}
