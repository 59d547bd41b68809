/*
 * Collects database connection settings for one data source at a time in an installer wizard
 * panel, reading and writing the installer variables cognos.ds.<n>.* for the index supplied by
 * cognosUtils. setupUI builds the Swing form on its first call and on later calls only refills it
 * from those variables, so the widget fields and the initialized flag persist across visits.
 * okToContinue validates and stores the entries unless the skip box is checked, then advances
 * cognosUtils; okToGoPrevious steps it back. setupUI must have succeeded first, since both
 * navigation methods use the widgets and cognosUtils it creates.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ds.CognosDSUtils;
import com.ibm.tcr.reportinstaller.ds.DSUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.controls.IALabel;
import com.zerog.ia.api.pub.controls.IATextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TCRGetCognosDSParametersPanel extends CustomCodePanel {
	
	public static final String COPYRIGHT = "IBM Confidential\n" + "OCO Source Materials\n" + "xxxx-xxx\n" + "(C) Copyright IBM Corporation 2011.  All rights reserved.\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.\n\n";
	
	/**
	 * Set at the end of the first complete setupUI; every later call takes the reload branch
	 * instead of building the widgets again.
	 */
	private boolean initialized = false;
	
	private JTextField userNameField;
	
	private JPasswordField passwordField;
	
	private JTextField databaseName;
	
	private JComboBox databaseType;
	
	private JCheckBox skipChBox;
	
	private IALabel dbNameLabel;
	
	/**
	 * Vertical gap in pixels placed before each label and input group.
	 */
	private final int RIGID = 15;
	
	private static final int TEXT_FIELD_HEIGHT = 20;
	
	/**
	 * Filled from the cognos.ds.<n>.name variable in setupUI and inserted into the panel title by
	 * getTitle.
	 */
	private String currentDatasourceName = "";
	
	/**
	 * Positive index of the data source being edited, fetched again on every setupUI; it selects
	 * which cognos.ds.<n>.* variables are read and written.
	 */
	private int currDSNumber;
	
	/**
	 * Only checked to be positive and written to the trace log.
	 */
	private int dsQuantity;
	
	private String className = getClass().getName();
	
    /**
     * Created anew on each setupUI; okToContinue advances it and okToGoPrevious steps it back.
     */
    private DSUtils cognosUtils;
	
	
	/**
	 * Both guards return false before any variable is read or any widget is built, so a quantity
	 * of 0 leaves the panel empty and initialized still false.
	 */
	public boolean setupUI(CustomCodePanelProxy proxy) {
		String methodName = "setupUI";
		Logger.logEnter(className, methodName, "");
		this.cognosUtils = new CognosDSUtils(proxy);
		
		if((dsQuantity = cognosUtils.getQuantity()) <= 0) {
			Logger.logExit(className, methodName, "false");											// There are no datasources to configure
			return false;
		}
		
		// A current index of zero or below is rejected the same way.
		if((currDSNumber = cognosUtils.getCurrentDataSource()) <= 0) {
			Logger.logExit(className, methodName, "false");
			return false;
		}
		String prevAct = cognosUtils.getPreviousAction();
		Logger.logTraceInfo(className, methodName, "Previous action: " + prevAct);		
		
		Logger.logTraceInfo(className, methodName, "Data source: " + currDSNumber + "/" + dsQuantity);
		
		// find the ds name
		currentDatasourceName = proxy.substitute(String.format("$cognos.ds.%s.name$", currDSNumber));
		Logger.logTraceInfo(className, methodName, "Data source name (COGNOS):" + currentDatasourceName);
		
		
		// Repeat visit: the widgets already exist, so only their contents are reloaded from the
		// variables okToContinue stored for this index. On the first visit nothing is read and the
		// widgets keep their built-in defaults.
		if (initialized == true) {
			String skipKey = String.format("cognos.ds.%s.skip", currDSNumber);
			String skipValue = proxy.substitute("$" + skipKey + "$");
			// Boolean.valueOf gives true only for "true" in any letter case, so any other value,
			// including an empty one, leaves the box unchecked; the change listener then enables
			// or disables the inputs to match.
			skipChBox.setSelected(Boolean.valueOf(skipValue));
			
			String userNameKey = String.format("cognos.ds.%s.db.user.name", currDSNumber);
			String userNameValue = proxy.substitute("$" + userNameKey + "$");
			
			String passwordKey = String.format("cognos.ds.%s.db.user.pass", currDSNumber);
			String passwordValue = proxy.substitute("$" + passwordKey + "$");
			
			String dbNameKey = String.format("cognos.ds.%s.db.name", currDSNumber);
			String dbNameValue = proxy.substitute("$" + dbNameKey + "$");
			
			String dbTypeKey = String.format("cognos.ds.%s.db.type", currDSNumber);
			String dbTypeValue = proxy.substitute("$" + dbTypeKey + "$");
			
			// Empty values fall back to the same defaults the widgets are built with: "itmuser",
			// an empty password, "IBMDB" and DB2.
			if(!userNameValue.equals(""))
				userNameField.setText(userNameValue);
			else
				userNameField.setText("itmuser");
			
			if(!passwordValue.equals(""))
				passwordField.setText(passwordValue);
			else
				passwordField.setText("");
			
			if(!dbNameValue.equals(""))
				databaseName.setText(dbNameValue);
			else
				databaseName.setText("IBMDB");
			
			// A non-editable JComboBox ignores setSelectedItem for a value not in its list, so an
			// unknown stored type keeps the current selection.
			if(!dbTypeValue.equals(""))
				databaseType.setSelectedItem(dbTypeValue);
			else
				databaseType.setSelectedItem("DB2");
			
			Logger.logExit(className, methodName, "true");
			return true; 
		}
		
		
		// Serves only as a size template for the inputs below; it is never added to the panel.
		IATextField standardTextField = new IATextField();
		dbNameLabel = new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbName.lbl}"));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.white);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// The form sits inside a scroll pane so every input stays reachable when the panel is
		// smaller than its content.
		add(new JScrollPane(panel));
		
		/**
		 **	User name defining
		 **/
		userNameField = new JTextField("itmuser");
		
		// Minimum and maximum sizes copy the template field so the vertical BoxLayout cannot
		// stretch the input past it.
		userNameField.setMinimumSize(new Dimension(standardTextField.getMinimumSize().width, standardTextField.getMinimumSize().height));
		userNameField.setMaximumSize(new Dimension(standardTextField.getMaximumSize().width, standardTextField.getMaximumSize().height));
		// The height is pinned to TEXT_FIELD_HEIGHT while the width follows the installer's
		// standard text field, so all inputs line up.
		userNameField.setPreferredSize(new Dimension(standardTextField.getPreferredSize().width, TEXT_FIELD_HEIGHT));
		
		/**
		 **	Password
		 **/
		
		passwordField = new JPasswordField("");
		
		passwordField.setMinimumSize(new Dimension(standardTextField.getMinimumSize().width, standardTextField.getMinimumSize().height));
		passwordField.setMaximumSize(new Dimension(standardTextField.getMaximumSize().width, standardTextField.getMaximumSize().height));
		passwordField.setPreferredSize(new Dimension(standardTextField.getPreferredSize().width, TEXT_FIELD_HEIGHT));
		
		/**
		 **	Database name
		 **/
		
		databaseName = new JTextField("IBMDB");
		
		databaseName.setMinimumSize(new Dimension(standardTextField.getMinimumSize().width, standardTextField.getMinimumSize().height));
		databaseName.setMaximumSize(new Dimension(standardTextField.getMaximumSize().width, standardTextField.getMaximumSize().height));
		databaseName.setPreferredSize(new Dimension(standardTextField.getPreferredSize().width, TEXT_FIELD_HEIGHT));
		
		
		/**
		 **	Database type
		 **/
		
		String[] databasesTypes = {"DB2", "ORACLE", "MSSQL"};
		databaseType = new JComboBox(databasesTypes);
		// Switches the database-name label between the general text and an MSSQL-specific one;
		// setSelectedItem in the reload branch also fires it, so the label follows a restored
		// type.
		databaseType.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				JComboBox comboBox = (JComboBox)e.getSource();
				String dbType = (String)comboBox.getSelectedItem();
				if(dbType.equals("DB2") || dbType.equals("ORACLE"))
					dbNameLabel.setText(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbName.lbl}"));
				else if(dbType.equals("MSSQL"))
					dbNameLabel.setText(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbName.mssql.lbl}"));
			}
			
		});
		
		panel.add(Box.createRigidArea(new Dimension(0, RIGID)));
		panel.add(new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.user.lbl}")));
		panel.add(userNameField);
		panel.add(Box.createRigidArea(new Dimension(0, RIGID)));
		panel.add(new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.pass.lbl}")));
		panel.add(passwordField);
		
		panel.add(Box.createRigidArea(new Dimension(0, RIGID)));
		panel.add(new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbType.lbl}")));
		panel.add(databaseType);
		panel.add(Box.createRigidArea(new Dimension(0, RIGID)));
		panel.add(dbNameLabel);
		panel.add(databaseName);
		
		// A larger 30-pixel gap sets the skip option apart from the inputs.
		panel.add(Box.createRigidArea(new Dimension(0, 30)));
		
		final JPanel skipPane = new JPanel();
		skipPane.setLayout(new BoxLayout(skipPane, BoxLayout.X_AXIS));
		skipPane.setBackground(Color.white);
		
		skipChBox = new JCheckBox(customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.skip.chBox}"), false);
		skipChBox.setBackground(getBackground());
		skipChBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Height is capped at the checkbox's preferred height so the vertical BoxLayout does not
		// stretch it.
		skipChBox.setMaximumSize(new Dimension(standardTextField.getMaximumSize().width, skipChBox.getPreferredSize().height));
		skipChBox.setMinimumSize(new Dimension(standardTextField.getMinimumSize().width, skipChBox.getMinimumSize().height));
		// Checking skip disables the four inputs and unchecking re-enables them; okToContinue
		// reads the same box to decide whether to validate and store anything.
		skipChBox.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				AbstractButton abstractButton = (AbstractButton)e.getSource();
				ButtonModel buttonModel = abstractButton.getModel();
				boolean selected = buttonModel.isSelected();
				if(selected) {
					databaseType.setEnabled(false);
					userNameField.setEnabled(false);
					passwordField.setEnabled(false);
					databaseName.setEnabled(false);					
				}
				else {
					databaseType.setEnabled(true);
					userNameField.setEnabled(true);
					passwordField.setEnabled(true);
					databaseName.setEnabled(true);
				}
			}
		});
		
		skipPane.add(skipChBox);
		
		panel.add(skipPane);
		
		
		// Set last, so only a fully built form switches later calls to the reload branch.
		initialized = true;
		Logger.logExit(className, methodName, "true");
		return true;
	}
	
	
	
	/**
	 * Clears earlier error messages, then for an unskipped data source checks and stores user,
	 * password, type and name in that order. Each value is saved before the next is checked, so
	 * when a later one is empty the earlier ones stay stored while the method returns before
	 * goNext and the data source index stays unchanged.
	 */
	public boolean okToContinue() {
		String methodName = "okToContinue()";
		Logger.logEnter(className, methodName, "");
		
		CustomError.resetErrorMessages(customCodePanelProxy);
		
		if(!skipChBox.isSelected()) {
			
			
			String userName = userNameField.getText();
			// getPassword returns a char array; it is turned into a String here so it can be
			// checked and stored as a variable.
			String userPass = new String(passwordField.getPassword());
			// Only the database name is trimmed; user name and password are kept exactly as typed.
			String dbName = databaseName.getText().trim();
			String dbType = databaseType.getSelectedItem().toString();
			
			if(InputValidator.isEmptyParameter(userName)) {
				CustomError.generateErrorMessage(customCodePanelProxy, "ReportInstaller.InputValidator.title", "ReportInstaller.TCRGetCognosDSParametersPanel.user.msg", null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			else {
				// Stored under this index's key, e.g. $cognos.ds.2.db.user.name$, which the reload
				// branch of setupUI reads back on a later visit.
				String variableName = String.format("$cognos.ds.%s.db.user.name$", currDSNumber);
				customCodePanelProxy.setVariable(variableName, userName);
			}
			
			if(InputValidator.isEmptyParameter(userPass)) {
				CustomError.generateErrorMessage(customCodePanelProxy, "ReportInstaller.InputValidator.title", "ReportInstaller.TCRGetCognosDSParametersPanel.pass.msg", null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			else {
				String variableName = String.format("$cognos.ds.%s.db.user.pass$", currDSNumber);
				customCodePanelProxy.setVariable(variableName, userPass);
			}
			
			if(InputValidator.isEmptyParameter(dbType)) {
				CustomError.generateErrorMessage(customCodePanelProxy, "ReportInstaller.InputValidator.title", "ReportInstaller.TCRGetCognosDSParametersPanel.dbType.msg", null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			else {
				String variableName = String.format("$cognos.ds.%s.db.type$", currDSNumber);
				customCodePanelProxy.setVariable(variableName, dbType);
			}
			
			if(InputValidator.isEmptyParameter(dbName)) {
				CustomError.generateErrorMessage(customCodePanelProxy, "ReportInstaller.InputValidator.title", "ReportInstaller.TCRGetCognosDSParametersPanel.dbName.msg", null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			else {
				String variableName = String.format("$cognos.ds.%s.db.name$", currDSNumber);
				customCodePanelProxy.setVariable(variableName, dbName);
			}
			
		}
		
		
		// Reached when the data source is skipped or all four values are stored; the skip flag is
		// passed on to the utility.
		cognosUtils.goNext(skipChBox.isSelected());
		
		Logger.logExit(className, methodName, "");
		return true;
	}
	
	
	public boolean okToGoPrevious()  {
		String methodName = "okToGoPrevious";
		Logger.logEnter(className, methodName, "");
		// Always steps back to the previous data source, whatever the checkbox state.
		cognosUtils.goPrevious(false);
		Logger.logExit(className, methodName, "");	
		return true;
	}
	
	public void panelIsDisplayed() {
	}
	
	
	public String getTitle() {
		// The localized title is used as a format string filled with the data source name, which
		// stays empty until setupUI has resolved one.
		return  String.format(this.customCodePanelProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.title}"), currentDatasourceName);
	}
	
}
