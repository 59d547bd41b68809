/*
 * Custom installer panel that shows localized instructions, a text field with the installation
 * directory, and buttons to restore the default or browse for a folder. setupUI reloads the field
 * from USER_INSTALL_DIR on every display, but it builds the components and captures the default
 * only on the first call. Both button listeners write into the same field. okToContinue copies the
 * field's text back into the installer variable.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.controls.IATextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * CustomCodePanel. Allows user to choose different installation directory.
 */
public class TCRChooseInstallFolderPanel extends CustomCodePanel
{
	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	private String className = this.getClass().getName();
	/**
	 * Guards the one-time build, because setupUI runs each time the panel is shown and would
	 * otherwise add the components again.
	 */
	private boolean initialized = false;
	private static final int TEXT_FIELD_HEIGHT = 20;

	/**
	 * Vertical gap in pixels between the instruction block, the field and the button row.
	 */
	private final int RIGID = 10;

	/**
	 * Never added to the panel; its minimum and maximum sizes set the widths of the text area, the
	 * directory field and the button row.
	 */
	IATextField auxField = new IATextField();
	/**
	 * Shared by setupUI, both buttons and okToContinue; its text is the value that gets stored.
	 */
	JTextField installDirField = new JTextField();


	/**
	 * Captured only on the first setupUI, so Restore brings back the directory in effect when the
	 * panel first appeared.
	 */
	private String defaultInstallDir = null; // default install directory

	/**
	 * Sets up the graphical user interface.
	 * 
	 * @param customCodeProxy
	 *            The <code>CustomCodePanelProxy</code>
	 * @return <code>true</code> if the setupUI provides a successful setup.
	 */
	public boolean setupUI(CustomCodePanelProxy customCodeProxy)
	{
		Logger.logEnter(className, "setupUI", "");

		// Set default path before wizard is displayed
		installDirField.setText(customCodeProxy.substitute("$USER_INSTALL_DIR$"));

		// The field is refreshed before this guard, so every display shows the current variable
		// value, while the build and the default capture happen only once.
		if (!initialized)
		{
			defaultInstallDir = customCodeProxy.substitute("$USER_INSTALL_DIR$");
			initializePanel();
			initialized = true;
		}

		return true;
	}

	/**
	 * Initialize JPanel and all related components here.
	 */
	private void initializePanel()
	{
		// The text block, a RIGID gap and the button row are stacked top to bottom.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.white);

		JPanel guiSet = createTextArea();

		JPanel buttons = createButtons();
		
		add(guiSet);
		add(Box.createRigidArea(new Dimension(0, RIGID)));
		add(buttons);
	}

	private JPanel createTextArea()
	{
		String messageText = customCodePanelProxy.substitute("$L{ReportInstaller.ChooseInstFolder.Instructions}");
		JTextArea descArea = new JTextArea();
		// The height is capped at 150 pixels so the instructions scroll instead of pushing the
		// field and buttons down.
		descArea.setMaximumSize(new Dimension(auxField.getMaximumSize().width, 150));
		descArea.setText(messageText);
		descArea.setCaretPosition(0);
		descArea.setLineWrap(true);
		descArea.setWrapStyleWord(true);
		descArea.setBackground(Color.white);
		descArea.setEditable(false);
		descArea.setFont(new Font(null, Font.PLAIN, 12));
		JScrollPane scrollPane = new JScrollPane(descArea);
		scrollPane.setMaximumSize(new Dimension(auxField.getMaximumSize().width, 150));
		JPanel guiSet = new JPanel();
		guiSet.setLayout(new BoxLayout(guiSet, BoxLayout.Y_AXIS));
		guiSet.add(scrollPane);
		guiSet.setBackground(Color.white);

		// Installation directory field
		installDirField.setMinimumSize(new Dimension(auxField.getMinimumSize().width, auxField.getMinimumSize().height));
		// A fixed maximum height stops BoxLayout from stretching the field vertically to fill
		// spare space.
		installDirField.setMaximumSize(new Dimension(auxField.getMaximumSize().width, TEXT_FIELD_HEIGHT));

		guiSet.add(Box.createRigidArea(new Dimension(0, RIGID)));		
		guiSet.add(installDirField);

		return guiSet;
	}

	private JPanel createButtons()
	{
		JPanel jButtonPanel = new JPanel();
		jButtonPanel.setLayout(new BoxLayout(jButtonPanel, BoxLayout.X_AXIS));
		jButtonPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		jButtonPanel.setBackground(Color.white);
		// The minimum width uses the reference field's maximum width, so the row keeps at least
		// the field's full width and the right-aligned buttons sit at its right edge.
		jButtonPanel.setMinimumSize(new Dimension(auxField.getMaximumSize().width, 30));

		String restoreMessageText = customCodePanelProxy.substitute("$L{ReportInstaller.TCRChooseInstallFolderPanel.RestoreDefaultFolder}");
		String chooseMessageText = customCodePanelProxy.substitute("$L{ReportInstaller.TCRChooseInstallFolderPanel.Choose}");

		final JButton jButtonRestoreDefault = new JButton(restoreMessageText);
		final JButton jButtonChooseFolder = new JButton(chooseMessageText);

		jButtonRestoreDefault.setToolTipText(restoreMessageText);
		jButtonChooseFolder.setToolTipText(chooseMessageText);

		jButtonRestoreDefault.setAlignmentX(Component.RIGHT_ALIGNMENT);
		jButtonChooseFolder.setAlignmentX(Component.RIGHT_ALIGNMENT);

		jButtonChooseFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				JFileChooser chooser = new JFileChooser();
				// The chooser reuses a localized caption key from another panel.
				String chooserCptn = customCodePanelProxy.substitute("$L{ReportInstaller.JDBCDataPanel.ChooseDriversCptn}");
				chooser.setDialogTitle(chooserCptn);
				// Only directories can be picked, and only one at a time.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setFileHidingEnabled(true);
				chooser.setMultiSelectionEnabled(false);
				// The dialog is given a new, unshown JFrame as its parent instead of the installer
				// window; the frame is disposed once the dialog is closed.
				JFrame parentFrame = new JFrame();
				int result = chooser.showOpenDialog(parentFrame);
				parentFrame.dispose();

				// Cancel or an error leaves the field unchanged.
				if (result == JFileChooser.APPROVE_OPTION)
				{
					File chooserFile = chooser.getSelectedFile();
					installDirField.setText(chooserFile.getPath());
				}
			}
		});

		jButtonRestoreDefault.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Puts back the value captured on first setup, replacing any typed or chosen path.
				installDirField.setText(defaultInstallDir);
			}
		});

		// Both buttons get the same preferred size of 100 by 30 pixels so the row stays even.
		jButtonRestoreDefault.setPreferredSize(new Dimension(100, 30));
		jButtonChooseFolder.setPreferredSize(new Dimension(100, 30));

		jButtonPanel.add(jButtonRestoreDefault);
		jButtonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		jButtonPanel.add(jButtonChooseFolder);

		return jButtonPanel;
	}

	/**
	 * Returns the title of the JPanel.
	 * 
	 * @return Returns the title for the JPanel as string type
	 */
	public String getTitle()
	{
		// The title is resolved through the proxy on each call, not cached.
		String title = customCodePanelProxy.substitute("$L{ReportInstaller.ChooseInstFolder.ChooseInstFolder}");
		return title;
	}

	/**
	 * Called when the user presses the next button while this panel is visible.
	 * Stores the chosen installation directory.
	 * 
	 * @return True if navigation to the next panel is allowed, otherwise false.
	 */
	public boolean okToContinue()
	{
		String methodName = "okToContinue";
		Logger.logEnter(className, methodName, "");

		// Store the chosen installation directory
		customCodePanelProxy.setVariable("$USER_INSTALL_DIR$", installDirField.getText());
		Logger.logExit(className, methodName, "");

		// Navigation is never blocked; the text is stored as typed, even when empty.
		return true;
	}
	
}
