/*
 * Collects the JDBC connection settings for one data source out of several in an installer wizard,
 * and keeps them in installer variables keyed by that data source's number. setupUI asks the data
 * source helper for the count and the current index, builds the Swing form on its first call, and
 * on later calls refills the existing controls from stored variables or per-type defaults.
 * okToContinue checks the fields in a fixed order and stores each one that passes under its
 * birt.ds.N key before checking the next. Once every check passes, or the skip box is ticked, it
 * calls goNext with the skip flag. The database type combo resets the URL, driver path and class
 * fields to templates for that type, and the skip box disables every input.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ds.BirtDSUtils;
import com.ibm.tcr.reportinstaller.ds.DSUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.controls.IALabel;
import com.zerog.ia.api.pub.controls.IATextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TCRGetBirtDSParametersPanel extends CustomCodePanel
		implements ActionListener {

	public static final String COPYRIGHT = "Sample Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Sample Vendor Inc. 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";
	private static final String TAB_JDBC_DB_CREDENTIALS = customCodePanelProxy
			.substitute("$L{ReportInstaller.JDBCDataPanel.JdbcDbCreds}");
	private static final String TAB_JDBC_USER_CREDENTIALS = customCodePanelProxy
			.substitute("$L{ReportInstaller.JDBCDataPanel.JdbcUsrCreds}");
	/**
	 * Preferred height for every single-line input in the right column, so the combo box and text
	 * fields share one row height.
	 */
	private static final int TEXT_FIELD_HEIGHT = 20;
	private final int INTERVAL = 5;
	private final int RIGID = 15;

	/**
	 * Set only at the end of a full build in setupUI, so an early false return leaves it false and
	 * the next call builds the form again.
	 */
	private boolean initialized = false;

	private JTextField userNameField;
	private JPasswordField passwordField;
	private JTextField jdbcURLField;
	private JTextField jdbcClassNameField;
	private JTextField jdbcDriversPathsField;
	private JComboBox databaseType;
	private JButton browseBtn;
	private JCheckBox skipChBox;

	/**
	 * Index of the data source being edited, taken from the helper. setupUI returns false for zero
	 * or below, so once the panel is shown it is positive and used as the %s in every birt.ds.%s
	 * key.
	 */
	private int currDSNumber;
	private int dsQuantity;
	private String currentDatasourceName;
	private String className = this.getClass().getName();
	/**
	 * Helper that tracks the data source count and the current index, and advances or rewinds it
	 * through goNext and goPrevious.
	 */
	private DSUtils birtUtils;

	@Override
	public boolean setupUI(CustomCodePanelProxy proxy) {

		String methodName = "setupUI";
		Logger.logEnter(className, methodName, "");

		birtUtils = new BirtDSUtils(proxy);

		dsQuantity = birtUtils.getQuantity();

		// With no data sources, or no valid current index, the panel reports false and neither
		// builds nor refills the form.
		if (dsQuantity <= 0) {
			Logger.logExit(className, methodName, "" + false);
			return false;
		}

		currDSNumber = birtUtils.getCurrentDataSource();
		if (currDSNumber <= 0) {
			Logger.logExit(className, methodName, "" + false);
			return false;
		}

		Logger.logTraceInfo(className, methodName,
				"Previous action: " + birtUtils.getPreviousAction());
		Logger.logTraceInfo(className, methodName,
				"Data source: " + currDSNumber + "/" + dsQuantity);

		// For data source 2 this becomes "$birt.ds.2.name$", which substitute turns into that
		// variable's stored value, the name shown in the title.
		String dsNamePattern = "$birt.ds.%s.name$";

		currentDatasourceName = proxy
				.substitute(String.format(dsNamePattern, currDSNumber));
		Logger.logTraceInfo(className, methodName,
				"Data source name (BIRT):" + currentDatasourceName);
		
		// Later calls reuse the controls built on the first call and only reload their values for
		// the current data source.
		if (initialized) {
			// skip
			String skipKey = String.format("birt.ds.%s.skip",
					currDSNumber);

			// Only the text "true", in any letter case, ticks the box, and any other value, empty
			// included, clears it. Ticking it here also fires the change listener, so the inputs
			// come back disabled as well.
			if (proxy.substitute("$" + skipKey + "$")
					.equalsIgnoreCase("true")) {
				skipChBox.setSelected(true);
			} else {
				skipChBox.setSelected(false);
			}

			// Fallback template values for the default type. They are replaced below when the
			// stored type matches one of the other two names.
			String sJdbcUrl = "jdbc:db2://<host>:<port>/<database_name>";
			String sDbDrivers = "";
			String sJdbcDrvClass = "com.ibm.db2.jcc.DB2Driver";

			String varUserName = String.format("birt.ds.%s.db.user.name",
					currDSNumber);
			String dsUserName = proxy
					.substitute("$" + varUserName + "$");

			String varUserPass = String.format("birt.ds.%s.db.user.pass",
					currDSNumber);
			String dsUserPass = proxy
					.substitute("$" + varUserPass + "$");

			String varDbType = String.format("birt.ds.%s.db.type",
					currDSNumber);
			String dsDbType = proxy
					.substitute("$" + varDbType + "$");

			String varJdbcUrl = String.format("birt.ds.%s.jdbc.url",
					currDSNumber);
			String dsJdbcUrl = proxy
					.substitute("$" + varJdbcUrl + "$");

			String varJdbcDrvPath = String.format("birt.ds.%s.jdbc.driver",
					currDSNumber);
			String dsJdbcDrvPath = proxy
					.substitute("$" + varJdbcDrvPath + "$");

			String varJdbcDrvClass = String
					.format("birt.ds.%s.jdbc.driver.class", currDSNumber);
			String dsJdbcDrvClass = proxy
					.substitute("$" + varJdbcDrvClass + "$");

			// If there are no stored values, replace them by the default values
			if (!dsUserName.equals("")) {
				userNameField.setText(dsUserName);
			} else {
				userNameField.setText("itmuser");
			}

			if (!dsUserPass.equals("")) {
				passwordField.setText(dsUserPass);
			} else {
				passwordField.setText("");
			}

			if (!dsDbType.equals("")) {
				// setSelectedItem fires this panel's action listener, which overwrites the URL,
				// driver path and class fields. Those three fields must therefore be filled after
				// this call, as they are below, or stored values would be lost.
				databaseType.setSelectedItem(dsDbType);
				if (dsDbType.equalsIgnoreCase("ORACLE")) {
					sJdbcUrl = "jdbc:oracle:thin:@<host>:<port>:<database>";
					sDbDrivers = "";
					sJdbcDrvClass = "oracle.jdbc.driver.OracleDriver";
				} else if (dsDbType.equalsIgnoreCase("MSSQL")) {
					sJdbcUrl = "jdbc:sqlserver://<host>:<port>;databasename=<database>";
					sDbDrivers = "";
					sJdbcDrvClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				}
			} else {
				databaseType.setSelectedItem("DB2");
			}

			if (!dsJdbcUrl.equals("")) {
				jdbcURLField.setText(dsJdbcUrl);
			} else {
				jdbcURLField.setText(sJdbcUrl);
			}

			if (!dsJdbcDrvPath.equals("")) {
				jdbcDriversPathsField.setText(dsJdbcDrvPath);
			} else {
				jdbcDriversPathsField.setText(sDbDrivers);
			}

			if (!dsJdbcDrvClass.equals("")) {
				jdbcClassNameField.setText(dsJdbcDrvClass);
			} else {
				jdbcClassNameField.setText(sJdbcDrvClass);
			}

			Logger.logExit(className, methodName, "" + true);
			return true;
		}

		// First call only: build the whole form, user credentials tab first and database settings
		// tab second.
		JPanel jpBody = new JPanel();
		jpBody.setLayout(new BoxLayout(jpBody, BoxLayout.Y_AXIS));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Never added to the panel. It only supplies the default text field sizes that several
		// controls copy.
		IATextField referenceField = new IATextField();

		this.add(new JScrollPane(jpBody));

		// One tabbed pane with two tabs
		final JTabbedPane dbTabPanes = new JTabbedPane();

		JPanel jpDbUserCreds = new JPanel();
		jpDbUserCreds.setLayout(new GridBagLayout());
		jpDbUserCreds.setBackground(Color.white);
		// One GridBagConstraints object is reused for all four rows, so every row sets its own
		// insets and gridy again.
		GridBagConstraints c = new GridBagConstraints();

		userNameField = new JTextField("itmuser");
		passwordField = new JPasswordField("");

		/* start the UI */

		// First row
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(INTERVAL, INTERVAL, 2, INTERVAL);
		c.weightx = 1.0;
		// Label indicating what the user must write in the userNameField
		c.gridx = 0;
		c.gridy = 0;
		jpDbUserCreds.add(new IALabel(customCodePanelProxy
				.substitute("$L{ReportInstaller.JDBCDataPanel.EnterDbUsrName}")),
				c);

		// Second row
		c.weightx = 1.0;
		c.insets = new Insets(1, INTERVAL, 10, INTERVAL);
		c.gridx = 0;
		c.gridy = 1;
		jpDbUserCreds.add(userNameField, c);

		// Third row
		c.weightx = 1.0;
		c.insets = new Insets(10, INTERVAL, 2, INTERVAL);
		c.gridx = 0;
		c.gridy = 2;
		jpDbUserCreds.add(new IALabel(customCodePanelProxy
				.substitute("$L{ReportInstaller.JDBCDataPanel.EnterUsrPass}")),
				c);

		// Fourth row
		c.weightx = 1.0;
		c.insets = new Insets(1, INTERVAL, INTERVAL, INTERVAL);
		c.gridx = 0;
		c.gridy = 3;
		jpDbUserCreds.add(passwordField, c);

		/* end the UI */
		dbTabPanes.addTab(TAB_JDBC_USER_CREDENTIALS, jpDbUserCreds);
		jpBody.add(dbTabPanes);

		// skip this panel
		JPanel jpSkipPanel = new JPanel();
		jpSkipPanel.setLayout(new BoxLayout(jpSkipPanel, BoxLayout.X_AXIS));
		jpSkipPanel.setBackground(Color.WHITE);
		skipChBox = new JCheckBox(proxy
				.substitute("$L{ReportInstaller.JDBCDataPanel.SkipThisPanel}"),
				false);
		skipChBox.setBackground(getBackground());
		skipChBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
		skipChBox.setMaximumSize(new Dimension(
				referenceField.getMaximumSize().width,
				skipChBox.getPreferredSize().height));
		skipChBox.setMinimumSize(new Dimension(
				referenceField.getMinimumSize().width,
				skipChBox.getMinimumSize().height));
		// The listener reads fields that are assigned further down in setupUI. It works because it
		// only runs on state changes after the build has finished. It checks the selected state
		// rather than the event kind, so extra change events such as rollover cause no harm.
		skipChBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				AbstractButton abstractButton = (AbstractButton) e.getSource();
				ButtonModel buttonModel = abstractButton.getModel();
				boolean selected = buttonModel.isSelected();
				if (selected) {
					databaseType.setEnabled(false);
					userNameField.setEnabled(false);
					passwordField.setEnabled(false);
					jdbcURLField.setEnabled(false);
					jdbcClassNameField.setEnabled(false);
					jdbcDriversPathsField.setEnabled(false);
					browseBtn.setEnabled(false);
				} else {
					databaseType.setEnabled(true);

					userNameField.setEnabled(true);
					userNameField.repaint();

					passwordField.setEnabled(true);
					passwordField.repaint();

					jdbcURLField.setEnabled(true);
					jdbcClassNameField.setEnabled(true);
					jdbcDriversPathsField.setEnabled(true);
					browseBtn.setEnabled(true);
				}
			}
		});

		/* start the UI */
		jpSkipPanel.add(skipChBox);
		jpBody.add(jpSkipPanel);

		JPanel jpContainer = new JPanel();
		jpContainer.setLayout(new BoxLayout(jpContainer, BoxLayout.X_AXIS));
		jpContainer.setBackground(Color.white);

		// DB type
		String comboBoxItems[] = { "DB2", "ORACLE", "MSSQL" };
		databaseType = new JComboBox<String>(comboBoxItems);
		// Every single-line input uses TEXT_FIELD_HEIGHT as its preferred height, so the right
		// column has uniform rows.
		databaseType.setPreferredSize(
				new Dimension(referenceField.getPreferredSize().width,
						TEXT_FIELD_HEIGHT));
		// The listener is attached before any programmatic selection, so the setSelectedItem calls
		// in the refill branch also run actionPerformed.
		databaseType.addActionListener(this);

		// JDBC URL
		jdbcURLField = new JTextField(
				"jdbc:db2://<host>:<port>/<database_name>");
		jdbcURLField.setMinimumSize(
				new Dimension(referenceField.getMinimumSize().width,
						referenceField.getMinimumSize().height));
		jdbcURLField.setMaximumSize(
				new Dimension(referenceField.getMaximumSize().width,
						referenceField.getMaximumSize().height));
		jdbcURLField.setPreferredSize(
				new Dimension(referenceField.getPreferredSize().width,
						TEXT_FIELD_HEIGHT));

		/* start the UI */

		// Browse button for searching the JDBC JAR files
		JPanel jpDriverPath = new JPanel();
		jpDriverPath.setBackground(Color.WHITE);
		jpDriverPath.setLayout(
				new BoxLayout(jpDriverPath, BoxLayout.X_AXIS));

		browseBtn = new JButton(customCodePanelProxy
				.substitute("$L{ReportInstaller.JDBCDataPanel.BrowseBtn}"));

		browseBtn.setMaximumSize(
				new Dimension(browseBtn.getPreferredSize().width,
						browseBtn.getPreferredSize().height));
		browseBtn.setAlignmentY(JButton.BOTTOM_ALIGNMENT);
		// Multiple JAR selection. The chosen paths are joined with ";" and appended to any text
		// already in the field instead of replacing it.
		browseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle(customCodePanelProxy
						.substitute("$L{ReportInstaller.JDBCDataPanel.ChooseDriversCptn}"));
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setFileHidingEnabled(true);
				chooser.setMultiSelectionEnabled(true);

				// A throwaway frame is the parent of the modal dialog and is disposed once
				// showOpenDialog returns.
				JFrame parentFrame = new JFrame();
				int returnVal = chooser.showOpenDialog(parentFrame);
				parentFrame.dispose();

				if (returnVal == JFileChooser.APPROVE_OPTION) {

					File[] jarFiles = chooser.getSelectedFiles();
					String delimeter = ";";

					String multiplePaths = Utils.getDelimiterSeparatedList(
							jarFiles, delimeter);

					// Example: existing text "a.jar" becomes "a.jar;" and then gets the joined
					// selection appended. An empty field gets no leading ";", and text that
					// already ends in ";" gets no second one.
					String previousPaths = jdbcDriversPathsField.getText();
					// If there are previous paths / selected files
					if (previousPaths.length() > 0 && !previousPaths.endsWith(delimeter)) {
						previousPaths = previousPaths + delimeter;
					}

					jdbcDriversPathsField.setText(previousPaths + multiplePaths);

				}

			}
		});

		/* Width left for the paths field next to the browse button */
		int jdbcDriversPathsFieldWidth = jpDriverPath.getSize().width
				- browseBtn.getSize().width - INTERVAL;

		jdbcDriversPathsField = new JTextField("");

		// Caps the field at the button's preferred height so the field and button line up in the
		// horizontal box. Both use bottom alignment.
		jdbcDriversPathsField
				.setMaximumSize(
						new Dimension(jdbcDriversPathsField.getMaximumSize().width,
								browseBtn.getPreferredSize().height));
		jdbcDriversPathsField
				.setMinimumSize(
						new Dimension(jdbcDriversPathsFieldWidth,
								browseBtn.getPreferredSize().height));
		jdbcDriversPathsField.setAlignmentY(JTextField.BOTTOM_ALIGNMENT);

		jpDriverPath.add(jdbcDriversPathsField);
		jpDriverPath.add(browseBtn);

		// JDBC Class name
		jdbcClassNameField = new JTextField("com.ibm.db2.jcc.DB2Driver");
		jdbcClassNameField.setMinimumSize(
				new Dimension(referenceField.getMinimumSize().width,
						referenceField.getMinimumSize().height));
		jdbcClassNameField.setMaximumSize(
				new Dimension(referenceField.getMaximumSize().width,
						referenceField.getMaximumSize().height));
		jdbcClassNameField.setPreferredSize(
				new Dimension(referenceField.getPreferredSize().width,
						TEXT_FIELD_HEIGHT));


		JPanel jpRightColumn = new JPanel();
		jpRightColumn.setBackground(Color.WHITE);
		jpRightColumn.setLayout(new BoxLayout(jpRightColumn, BoxLayout.Y_AXIS));

		// RIGID pixels of vertical space before each label and control pair in the right column.
		jpRightColumn.add(Box.createRigidArea(new Dimension(0, RIGID)));
		jpRightColumn.add(new IALabel(customCodePanelProxy
				.substitute("$L{ReportInstaller.JDBCDataPanel.ChooseDbType}")));
		jpRightColumn.add(databaseType);

		jpRightColumn.add(Box.createRigidArea(new Dimension(0, RIGID)));
		jpRightColumn.add(new IALabel(customCodePanelProxy
				.substitute("$L{ReportInstaller.JDBCDataPanel.EnterJdbcUrl}")));
		jpRightColumn.add(jdbcURLField);

		jpRightColumn.add(Box.createRigidArea(new Dimension(0, RIGID)));
		jpRightColumn.add(new IALabel(customCodePanelProxy.substitute(
				"$L{ReportInstaller.JDBCDataPanel.ProvideJdbcDrvFiles}")));
		jpRightColumn.add(jpDriverPath);

		jpRightColumn.add(Box.createRigidArea(new Dimension(0, RIGID)));
		jpRightColumn.add(new IALabel(customCodePanelProxy.substitute(
				"$L{ReportInstaller.JDBCDataPanel.EnterJdbcDriverClass}")));
		jpRightColumn.add(jdbcClassNameField);
		jpRightColumn.add(Box.createRigidArea(new Dimension(0, 18)));

		jpContainer.add(Box.createRigidArea(new Dimension(10, 0)));
		jpContainer.add(jpRightColumn);
		jpContainer.add(Box.createRigidArea(new Dimension(10, 0)));

		/* end the UI */

		dbTabPanes.addTab(TAB_JDBC_DB_CREDENTIALS, jpContainer);

		initialized = true;

		return true;
	}

	@Override
	public boolean okToContinue() {

		String methodName = "okToContinue";
		Logger.logEnter(className, methodName, "");

		// Clears any error from an earlier attempt before the checks run again.
		CustomError.resetErrorMessages(customCodePanelProxy);

		// When the box is ticked, nothing is read or stored, and any values saved earlier for this
		// data source stay as they were.
		if (!skipChBox.isSelected()) {
			String userName = userNameField.getText().trim();
			// The password is read from the char array and is not trimmed, unlike the other
			// inputs.
			String password = new String(passwordField.getPassword());
			// This local shadows the field of the same name, hence the explicit this.databaseType.
			String databaseType = this.databaseType.getSelectedItem()
					.toString();
			String jdbcURL = jdbcURLField.getText().trim();
			String jdbcDriverPath = jdbcDriversPathsField.getText().trim();
			String jdbcClassName = jdbcClassNameField.getText().trim();

			// Each check either stores its value or reports an error and returns without calling
			// goNext. A failure part way through leaves the values already checked stored.
			if (InputValidator.isEmptyParameter(userName)) {
				CustomError.generateErrorMessage(customCodePanelProxy,			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetCognosDSParametersPanel.user.msg",
					null);
				Logger.logExit(className, methodName, "");
				return true;
			} else {
				// The key is written with its "$" wrappers and the data source number filled in,
				// matching the form setupUI reads back with substitute.
				final String varUserName = "$birt.ds.%s.db.user.name$";
				customCodePanelProxy.setVariable(
						String.format(varUserName, currDSNumber), userName);
			}

			if (InputValidator.isEmptyParameter(password)) {
				CustomError.generateErrorMessage(customCodePanelProxy, 			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetCognosDSParametersPanel.pass.msg",
					null);
				Logger.logExit(className, methodName, "");
				return true;
			} else {
				final String varPass = "$birt.ds.%s.db.user.pass$";
				customCodePanelProxy.setVariable(
						String.format(varPass, currDSNumber), password);
			}
			
			if (InputValidator.isEmptyParameter(databaseType)) {
				CustomError.generateErrorMessage(customCodePanelProxy, 			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetCognosDSParametersPanel.dbType.msg",
					null);

				Logger.logExit(className, methodName, "");
				return true;
			} else {
				final String varDbType = "$birt.ds.%s.db.type$";
				customCodePanelProxy.setVariable(
						String.format(varDbType, currDSNumber), databaseType);
			}
			// The URL is checked against the selected database type, so a URL that is valid for
			// one type can be rejected for another.
			if (!InputValidator.validateJDBCURL(jdbcURL, databaseType)) {
				CustomError.generateErrorMessage(customCodePanelProxy, 			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcUrl",
					null);

				Logger.logExit(className, methodName, "");
				return true;
			} else {
				final String variabletoADD = "$birt.ds.%s.jdbc.url$";
				customCodePanelProxy.setVariable(
						String.format(variabletoADD, currDSNumber), jdbcURL);
			}

			// The driver path is not stored here. It is saved only after the file existence check
			// below passes.
			if (InputValidator.isEmptyParameter(jdbcDriverPath)) {
				CustomError.generateErrorMessage(customCodePanelProxy, 			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcDrvPath",
					null);
				Logger.logExit(className, methodName, "");
				return true;
			}

			// Checks that the given paths exist; null when none is missing
			String result = InputValidator.getMissingFiles(jdbcDriverPath);

			if (result == null) {
				final String variabletoADD = "$birt.ds.%s.jdbc.driver$";
				customCodePanelProxy.setVariable(
						String.format(variabletoADD, currDSNumber),
						jdbcDriverPath);
			} else {
				// The missing-file text from the validator is passed in as the message argument.
				CustomError.generateErrorMessage(customCodePanelProxy, 			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetBirtDSParametersPanel.FilesDoNotExist",
					new Object[] { result });
				Logger.logExit(className, methodName, "");
				return true;
			}

			if (InputValidator.isEmptyParameter(jdbcClassName)) {
				CustomError.generateErrorMessage(customCodePanelProxy,			
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRGetBirtDSParametersPanel.InvJdbcClassName",
					null);
				Logger.logExit(className, methodName, "");
				return true;
			} else {
				final String variabletoADD = "$birt.ds.%s.jdbc.driver.class$";
				customCodePanelProxy.setVariable(
						String.format(variabletoADD, currDSNumber),
						jdbcClassName);
			}

		}

		// Advances the helper to the next data source, passing whether this one was skipped. It
		// runs only after every check has passed or the box is ticked.
		birtUtils.goNext(skipChBox.isSelected());

		Logger.logExit(className, methodName, "");
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		String methodName = "okToGoPrevious";
		Logger.logEnter(className, methodName, "");

		// Going back always leaves this data source, whatever the skip box shows.
		birtUtils.goPrevious(false);

		Logger.logExit(className, methodName, "");

		return true;
	}

	@Override
	public void panelIsDisplayed() {
	}

	/**
	 * The localized title is a format string whose placeholder receives the data source name
	 * loaded in setupUI.
	 */
	@Override
	public String getTitle() {
		return String.format(customCodePanelProxy.substitute(
			"$L{ReportInstaller.TCRGetBirtDSParametersPanel.title}"),
			currentDatasourceName);
	}

	/**
	 * Registered only on the database type combo box. Any action event, even reselecting the
	 * current type or a programmatic setSelectedItem, clears the driver path and resets the URL
	 * and class to that type's templates.
	 */
	public void actionPerformed(ActionEvent event) {
		JComboBox source = (JComboBox) event.getSource();
		String selection = (String) source.getSelectedItem();

		if (selection.equals("DB2")) {
			jdbcURLField.setText("jdbc:db2://<host>:<port>/<database_name>");
			jdbcDriversPathsField.setText("");
			jdbcClassNameField.setText("com.ibm.db2.jcc.DB2Driver");
		} else if (selection.equals("ORACLE")) {
			jdbcURLField
					.setText("jdbc:oracle:thin:@<host>:<port>:<database>");
			jdbcDriversPathsField.setText("");
			jdbcClassNameField.setText("oracle.jdbc.driver.OracleDriver");
		} else if (selection.equals("MSSQL")) {
			jdbcURLField.setText(
					"jdbc:sqlserver://<host>:<port>;databasename=<database>");
			jdbcDriversPathsField.setText("");
			jdbcClassNameField
					.setText("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		}

	}
}
