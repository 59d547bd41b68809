/*
 * Collects JDBC connection settings for one data script at a time and stores them as installer
 * variables keyed by that script's name. A DSUtils helper supplies the number of scripts and the
 * 1-based index of the current one. setupUI maps that index onto the comma-separated $db.scripts$
 * list; on its first call it builds a two-tab form, and on later calls it only reloads the stored
 * values for the current script. okToContinue checks the fields in a fixed order, saves each one
 * as it passes, and then advances the helper with goNext, while okToGoPrevious steps it back.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ds.DSUtils;
import com.ibm.tcr.reportinstaller.ds.DataScriptsDSUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.controls.IALabel;
import com.zerog.ia.api.pub.controls.IATextField;

import java.awt.Color;
import java.awt.Component;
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

public class TCRDataScriptsPanel extends CustomCodePanel implements ActionListener
{
	public static final String COPYRIGHT = "Sample Company Confidential\nOCO Source Materials\nxxxx-xxx\n" +
		        			"(C) Copyright Sample Company 2011.  All rights reserved.\n" + 
		        			"The source code for this program is not published or otherwise\n" +
		        			"divested of its trade secrets, irrespective of what has been\n" +
		        			"deposited with the U.S. Copyright Office.\n\n";
	
	/**
	 * Both tab titles are resolved once, when the class is initialized, through the proxy that the
	 * base class exposes statically. They are not refreshed for later data scripts.
	 */
	private static final String TAB_JDBC_DB_CREDENTIALS	= customCodePanelProxy.substitute("$L{ReportInstaller.JDBCDataPanel.JdbcDbCreds}");	 
	private static final String TAB_JDBC_USER_CREDENTIALS 	= customCodePanelProxy.substitute("$L{ReportInstaller.JDBCDataPanel.JdbcUsrCreds}");

	private String className = this.getClass().getName();
	/**
	 * False until the form has been built. Once it is true, setupUI only reloads stored values
	 * into the existing components.
	 */
	private boolean initialized = false;
	
	// Tab #1
	private IALabel jdbcUserNameLBL;
	private JTextField jdbcUserNameTF;
	private IALabel jdbcUserPassLBL;
	private JTextField jdbcUserPassTF;
	
	// Tab #2	
	private IALabel jdbcClassNameLBL;
	private JTextField jdbcDriverClassTF;
	private IALabel jdbcUrlLBL;
	private JTextField jdbcUrlTF;
	private IALabel jdbcDriversLBL;
	private JTextField jdbcDriverTF;
	private JComboBox databaseType;
	private JButton browseBtn;
	private JCheckBox skipChBox;
	private IALabel databaseTypeLBL;
	
	private static final int TEXT_FIELD_HEIGHT	= 20;
	private static final int INTERVAL			= 5;  
	private static final int RIGID				= 15;
	
	/**
	 * Total number of data scripts as reported by dataScriptUtils. setupUI gives up when this is
	 * zero or less.
	 */
	private int dsQuantity;
	/**
	 * 1-based position of the current data script, used to pick its name out of the $db.scripts$
	 * list.
	 */
	private int currDSNumber;
	/**
	 * Forms the middle of every rs.<name>.* variable this panel reads and writes, and fills the
	 * placeholder in the title.
	 */
	private String currentDataScriptName;
	/**
	 * Created anew on every setupUI call. okToContinue and okToGoPrevious move it forward or back.
	 */
	private DSUtils dataScriptUtils;
	
	
	public boolean setupUI(CustomCodePanelProxy proxy)
	{
		String methodName = "setupUI";
		Logger.logEnter(className, methodName, "");

		dataScriptUtils = new DataScriptsDSUtils(proxy);
		dsQuantity = dataScriptUtils.getQuantity();
		// With no data scripts, or no valid current one, the method returns false before touching
		// any component, so the form is neither built nor refreshed.
		if (dsQuantity <= 0)
		{
			Logger.logExit(className, methodName, "false");
			return false;
		}
		currDSNumber = dataScriptUtils.getCurrentDataSource();
		if (currDSNumber <= 0)
		{
			Logger.logExit(className, methodName, "false");
			return false;
		}
		Logger.logTraceInfo(className, methodName, "Previous action: " + dataScriptUtils.getPreviousAction());
		// The list is comma separated and currDSNumber is 1-based: for "a,b,c" and currDSNumber 2,
		// the script name is "b". currDSNumber must not exceed the number of entries, and entries
		// are not trimmed.
		String[] dsScripts = proxy.substitute("$db.scripts$").split(",");
		currentDataScriptName = dsScripts[currDSNumber - 1];
		Logger.logTraceInfo(className, methodName, "Data source: " + currDSNumber + "/" + dsQuantity);
		Logger.logTraceInfo(className, methodName, "Data script name:" + currentDataScriptName);
		
		// panel already built: only reload the values stored for the current data script
		if (initialized)
		{
			// for skip check box
			String oIsSkipKey = String.format("rs.%s.skip", currentDataScriptName); 
			// The key is built without the $ delimiters and wrapped here, whereas okToContinue
			// formats the same names with the delimiters included. Both sides therefore address
			// the same variable, e.g. $rs.sales.skip$ for a script named sales.
			String oIsSkipVal = proxy.substitute("$" + oIsSkipKey + "$");
			// Only a value equal to "true", ignoring case, ticks the box, and any other value
			// clears it. Changing the selection runs the box's ChangeListener, which enables or
			// disables the form fields to match.
			if (oIsSkipVal.equalsIgnoreCase("true"))
			{
				skipChBox.setSelected(true);  
			}
			else
			{
				skipChBox.setSelected(false);
			} 		
			// These fallback templates match the first combo entry. They are replaced below when
			// the stored type is one of the other two entries, and an unrecognized stored type
			// keeps them.
			String defaultUrl         = "jdbc:db2://<host>:<port>/<database_name>";
			String defaultPath        = ""; 
			String defaultClass       = "com.ibm.db2.jcc.DB2Driver";			
			// for user credentials
			String oUserNameKey = String.format("rs.%s.user.name", currentDataScriptName); 
			String oUserNameVal = proxy.substitute("$" + oUserNameKey + "$");			
			String oUserPassKey = String.format("rs.%s.user.pass", currentDataScriptName); 
			String oUserPassVal = proxy.substitute("$" + oUserPassKey + "$");
			// for db credentials
			String oDbTypeKey = String.format("rs.%s.db.type", currentDataScriptName);
			String oDbTypeVal = proxy.substitute("$" + oDbTypeKey + "$");
			String oDbUrlKey  = String.format("rs.%s.jdbc.url", currentDataScriptName);
			String oDbUrlVal  = proxy.substitute("$" + oDbUrlKey + "$");
			String oJdbcDrvKey = String.format("rs.%s.jdbc.driver", currentDataScriptName);
			String oJdbcDrvVal = proxy.substitute("$" + oJdbcDrvKey + "$");
			String oDriverClassKey  = String.format("rs.%s.jdbc.driver.class", currentDataScriptName);
			String oDriverClassVal  = proxy.substitute("$" + oDriverClassKey + "$");
			// user name field 
			if (!oUserNameVal.equals(""))
				jdbcUserNameTF.setText(oUserNameVal);
			else
				jdbcUserNameTF.setText("itmuser");
			// user password field
			if (!oUserPassVal.equals(""))
				jdbcUserPassTF.setText(oUserPassVal);
			else
				jdbcUserPassTF.setText("");
			// database type combo box field
			if (!oDbTypeVal.equals(""))
			{
				// Selecting the item fires actionPerformed, which overwrites the URL, driver path
				// and class fields with templates. The stored values are written after this call,
				// so they take precedence.
				databaseType.setSelectedItem(oDbTypeVal);
				if (oDbTypeVal.equalsIgnoreCase("ORACLE"))
				{
					defaultUrl    = "jdbc:oracle:thin:@<host>:<port>:<database>";
					defaultPath   = "";
					defaultClass  = "oracle.jdbc.driver.OracleDriver";
				}
				else if (oDbTypeVal.equalsIgnoreCase("MSSQL"))
				{
					defaultUrl    = "jdbc:sqlserver://<host>:<port>;databasename=<database>";
					defaultPath   = "";
					defaultClass  = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				}					
			}
			else
			{
				// With no stored type, the combo falls back to its first entry and the fallback
				// templates above stay in use.
				databaseType.setSelectedItem("DB2");
			}
			// url field
			if (!oDbUrlVal.equals(""))
				jdbcUrlTF.setText(oDbUrlVal);
			else
				jdbcUrlTF.setText(defaultUrl);
			// databse driver path field
			if (!oJdbcDrvVal.equals(""))
				jdbcDriverTF.setText(oJdbcDrvVal);
			else
				jdbcDriverTF.setText(defaultPath);
			// database driver class field
			if (!oDriverClassVal.equals(""))
				jdbcDriverClassTF.setText(oDriverClassVal);
			else
				jdbcDriverClassTF.setText(defaultClass);
			
			Logger.logExit(className, methodName, "true");
			return true;
		}		
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Never added to the form; it serves only as a size template, giving the combo box, URL
		// field, class field and skip box the dimensions of a standard installer text field.
		IATextField iaTextField = new IATextField();
		add(new JScrollPane(wrapper));
		
		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel panel;	
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBackground(Color.WHITE);
		// One constraints object is reused for all four cells of a single column, and only gridy
		// and insets change per row. weightx 1.0 with HORIZONTAL fill stretches labels and fields
		// to the tab's width, and the small bottom insets under each label keep it close to its
		// field.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();	
		jdbcUserNameTF = new JTextField("itmuser");
		// A password field, so the typed password is masked. okToContinue still reads it as a
		// String through getText.
		jdbcUserPassTF = new JPasswordField("");
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(INTERVAL, INTERVAL, 2, INTERVAL);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		jdbcUserNameLBL = new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.JDBCDataPanel.EnterDbUsrName}"));
		panel.add(jdbcUserNameLBL, gridBagConstraints);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(1, INTERVAL, 10, INTERVAL);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		panel.add(jdbcUserNameTF, gridBagConstraints);		
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, INTERVAL, 2, INTERVAL);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		jdbcUserPassLBL = new IALabel(customCodePanelProxy.substitute("$L{ReportInstaller.JDBCDataPanel.EnterUsrPass}"));
		panel.add(jdbcUserPassLBL, gridBagConstraints);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(1, INTERVAL, INTERVAL, INTERVAL);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		panel.add(jdbcUserPassTF, gridBagConstraints);		
		// The credentials tab is added first, so it becomes the first tab; the connection tab is
		// appended at the end of setupUI.
		tabbedPane.addTab(TAB_JDBC_USER_CREDENTIALS, panel);
		wrapper.add(tabbedPane);
		
		
		// Add skip panel ...
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		skipChBox = new JCheckBox(customCodePanelProxy.substitute("$L{ReportInstaller.JDBCDataPanel.SkipThisPanel}"), false);
		skipChBox.setBackground(this.getBackground());
		skipChBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		skipChBox.setMaximumSize(new Dimension(iaTextField.getMaximumSize().width, skipChBox.getPreferredSize().height));
		skipChBox.setMinimumSize(new Dimension(iaTextField.getMinimumSize().width, skipChBox.getMinimumSize().height));
		// The listener fires on every model change, including rollover and press, so it reads
		// isSelected each time and sets the enabled state of all seven controls to match; repeated
		// calls are harmless. Most of the controls it touches are created further down, which
		// works because setSelected is only called on the box after the form is complete.
		skipChBox.addChangeListener(new ChangeListener() 
		{
			@Override 
			public void stateChanged(ChangeEvent e)
			{
			   AbstractButton abstractButton = (AbstractButton) e.getSource();
			   ButtonModel buttonModel = abstractButton.getModel(); 
			   boolean selected = buttonModel.isSelected(); 
			   if(selected){
				   databaseType.setEnabled(false);
				   jdbcUserNameTF.setEnabled(false);
				   jdbcUserPassTF.setEnabled(false);
				   jdbcUrlTF.setEnabled(false);
				   jdbcDriverClassTF.setEnabled(false);
				   jdbcDriverTF.setEnabled(false);
				   browseBtn.setEnabled(false);
			   }
			   else{
				    databaseType.setEnabled(true);
					jdbcUserNameTF.setEnabled(true);
					jdbcUserPassTF.setEnabled(true);
					jdbcUrlTF.setEnabled(true);
					jdbcDriverClassTF.setEnabled(true);
					jdbcDriverTF.setEnabled(true);
					browseBtn.setEnabled(true);
			   }
			}
		});
		panel.add(skipChBox);
		wrapper.add(panel);
		// Skip panel ends...
		
		panel = new JPanel();
		// The panel variable is reused here for the connection tab, whose content is a vertical
		// column between two 10-pixel margins.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);		
		String[] items = new String[]{"DB2","ORACLE","MSSQL"};
		databaseType = new JComboBox(items);
		databaseType.setPreferredSize(new Dimension(iaTextField.getPreferredSize().width,TEXT_FIELD_HEIGHT));
		// Type changes go to this class's actionPerformed, which refills the URL, driver and class
		// fields.
		databaseType.addActionListener(this);
		// The initial URL here, and the class name further down, are the templates of the first
		// combo entry, which is selected by default.
		jdbcUrlTF = new JTextField("jdbc:db2://<host>:<port>/<database_name>");
		jdbcUrlTF.setMinimumSize(new Dimension(iaTextField.getMinimumSize().width, iaTextField.getMinimumSize().height));
		jdbcUrlTF.setMaximumSize(new Dimension(iaTextField.getMaximumSize().width, iaTextField.getMaximumSize().height));
		jdbcUrlTF.setPreferredSize(new Dimension(iaTextField.getPreferredSize().width, TEXT_FIELD_HEIGHT));
		JPanel dPnl = new JPanel();
		dPnl.setBackground(Color.WHITE);
		dPnl.setLayout(new BoxLayout(dPnl, BoxLayout.X_AXIS));
		browseBtn = new JButton("Browse");
		browseBtn.setMaximumSize( new Dimension(browseBtn.getPreferredSize().width, browseBtn.getPreferredSize().height));
		browseBtn.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		browseBtn.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Several files can be picked at once, and hidden files are not listed.
				JFileChooser jFileChooser = new JFileChooser();
				jFileChooser.setDialogTitle("Choose Drivers");
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jFileChooser.setFileHidingEnabled(true);
				jFileChooser.setMultiSelectionEnabled(true);
				// A throwaway frame serves as the dialog's parent and is disposed once the modal
				// dialog returns.
				JFrame parentFrame = new JFrame();
				int result = jFileChooser.showOpenDialog(parentFrame);
				parentFrame.dispose();
				if (result == JFileChooser.APPROVE_OPTION) 
				{
					File[] selectedFiles = jFileChooser.getSelectedFiles();
					String listSeparator = ";";
					// The selected files are joined with semicolons by
					// Utils.getDelimiterSeparatedList and appended to what the field already
					// holds. With "a.jar" present, the field becomes "a.jar;" followed by the new
					// list, an existing trailing semicolon is not doubled, and an empty field
					// receives the list alone.
					String driverFiles = Utils.getDelimiterSeparatedList(selectedFiles, listSeparator);
					
					String currentDriverFiles = jdbcDriverTF.getText();
					if (currentDriverFiles.length() > 0)
					{
						if (!currentDriverFiles.endsWith(listSeparator))
						{
							currentDriverFiles += listSeparator;
						}
					}
					
					jdbcDriverTF.setText(currentDriverFiles + driverFiles);
				}
			}

		});
		int jdbcDriverTFWidth = dPnl.getSize().width - browseBtn.getSize().width - INTERVAL;
		jdbcDriverTF = new JTextField("");
		// Height is pinned to the Browse button's preferred height, so the field and button line
		// up along their bottom edges in the row.
		jdbcDriverTF.setMaximumSize(new Dimension(jdbcDriverTF.getMaximumSize().width, browseBtn.getPreferredSize().height));
		jdbcDriverTF.setMinimumSize(new Dimension(jdbcDriverTFWidth, browseBtn.getPreferredSize().height));
		jdbcDriverTF.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		dPnl.add(jdbcDriverTF);
		dPnl.add(browseBtn);
		jdbcDriverClassTF = new JTextField("com.ibm.db2.jcc.DB2Driver");
		jdbcDriverClassTF.setMinimumSize(new Dimension(iaTextField.getMinimumSize().width, iaTextField.getMinimumSize().height));
		jdbcDriverClassTF.setMaximumSize(new Dimension(iaTextField.getMaximumSize().width, iaTextField.getMaximumSize().height));
		jdbcDriverClassTF.setPreferredSize(new Dimension(iaTextField.getPreferredSize().width, TEXT_FIELD_HEIGHT));
		
		databaseTypeLBL = new IALabel(proxy.substitute("$L{ReportInstaller.JDBCDataPanel.ChooseDbType}"));
		jdbcUrlLBL = new IALabel(proxy.substitute("$L{ReportInstaller.JDBCDataPanel.EnterJdbcUrl}"));
		jdbcDriversLBL = new IALabel(proxy.substitute("$L{ReportInstaller.JDBCDataPanel.ProvideJdbcDrvFiles}"));
		jdbcClassNameLBL = new IALabel(proxy.substitute("$L{ReportInstaller.JDBCDataPanel.EnterJdbcDriverClass}"));
		
		JPanel vPanel = new JPanel();
		vPanel.setBackground(Color.WHITE);
		vPanel.setLayout(new BoxLayout(vPanel, BoxLayout.Y_AXIS));
		// Each label and its control form a group, separated from the next by a RIGID (15-pixel)
		// gap; the last gap is 18 pixels.
		vPanel.add(Box.createRigidArea(new Dimension(0,RIGID)));
		vPanel.add(databaseTypeLBL);
		vPanel.add(databaseType);
		vPanel.add(Box.createRigidArea(new Dimension(0,RIGID)));
		vPanel.add(jdbcUrlLBL);
		vPanel.add(jdbcUrlTF);
		vPanel.add(Box.createRigidArea(new Dimension(0,RIGID)));
		vPanel.add(jdbcDriversLBL);
		vPanel.add(dPnl);
		vPanel.add(Box.createRigidArea(new Dimension(0,RIGID)));
		vPanel.add(jdbcClassNameLBL);
		vPanel.add(jdbcDriverClassTF);
		vPanel.add(Box.createRigidArea(new Dimension(0,(RIGID + 3))));
		panel.add(Box.createRigidArea(new Dimension(10,0)));
		panel.add(vPanel);
		panel.add(Box.createRigidArea(new Dimension(10,0)));
		tabbedPane.addTab(TAB_JDBC_DB_CREDENTIALS, panel);
		
		
		initialized = true;
		return true;
	}

	public boolean okToContinue()
	{
		final String methodName = "okToContinue";
		// Earlier error messages are cleared before checking, so only problems from this attempt
		// remain.
		CustomError.resetErrorMessages(customCodePanelProxy);
		Logger.logEnter(className, methodName, "");
		
		// When skip is ticked, nothing is checked or stored, and the helper is simply advanced
		// with goNext(true).
		if (!skipChBox.isSelected()) // if it is not skipped
		{			
			String userName = jdbcUserNameTF.getText().trim();
			String userPass = jdbcUserPassTF.getText().trim();
			String dbType   = databaseType.getSelectedItem().toString();
			String dbUrl    = jdbcUrlTF.getText().trim();
			String dbDriver = jdbcDriverTF.getText().trim();				
			String driverClassName = jdbcDriverClassTF.getText().trim();
			
			// check user name
			if (InputValidator.isEmptyParameter(userName))
			{
				// Each failed check records an error through CustomError and returns true before
				// goNext, so the current data script stays the same. Values that passed earlier
				// checks are already stored; for example, a valid user name is saved even when the
				// password check then fails.
				CustomError
					.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetCognosDSParametersPanel.user.msg",
						null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			String oUserNameKey = String.format("$rs.%s.user.name$", currentDataScriptName);
			customCodePanelProxy.setVariable(oUserNameKey, userName);
			
			// check user password
			if (InputValidator.isEmptyParameter(userPass))
			{
				CustomError
					.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetCognosDSParametersPanel.pass.msg",
						null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			String oUserPassKey = String.format("$rs.%s.user.pass$", currentDataScriptName);
			customCodePanelProxy.setVariable(oUserPassKey, userPass);
			
			// check database type
			if (InputValidator.isEmptyParameter(dbType))
			{
				CustomError
					.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetCognosDSParametersPanel.dbType.msg",
						null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			String oDbTypeKey = String.format("$rs.%s.db.type$", currentDataScriptName);
			customCodePanelProxy.setVariable(oDbTypeKey, dbType);
			
			// check JDBC URL
			if (!InputValidator.validateJDBCURL(dbUrl, dbType))
			{
				CustomError
					.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcUrl",
						null);
				Logger.logExit(className, methodName, "");
				return true;
			}
			String oDbUrlKey = String.format("$rs.%s.jdbc.url$", currentDataScriptName);
			customCodePanelProxy.setVariable(oDbUrlKey, dbUrl);

			// check JDBC driver path
			if (InputValidator.isEmptyParameter(dbDriver))
			{
				CustomError
				.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcDrvPath",
						null);
				Logger.logExit(className, methodName, "");
				return true;				
			}			
			// Emptiness is checked first, so getMissingFiles never sees an empty path. It yields
			// an entry to report in the message, or null when nothing is missing.
			String invalidFile = InputValidator.getMissingFiles(dbDriver);
			if (invalidFile != null)
			{
				CustomError
					.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetBirtDSParametersPanel.FilesDoNotExist",
						new Object[]{invalidFile});
				Logger.logExit(className, methodName, "");
				return true;
			}				
			String oJdbcDrvKey = String.format("$rs.%s.jdbc.driver$", currentDataScriptName);
			customCodePanelProxy.setVariable(oJdbcDrvKey, dbDriver);
			
			// check Database driver class name
			if (InputValidator.isEmptyParameter(driverClassName))
			{
				CustomError
				.generateErrorMessage(customCodePanelProxy,
						"ReportInstaller.InputValidator.title",
						"ReportInstaller.TCRGetBirtDSParametersPanel.InvJdbcClassName",
						null);
				Logger.logExit(className, methodName, "");
				return true;				
			}				
			String oDriverClassKey = String.format("$rs.%s.jdbc.driver.class$", currentDataScriptName);
			customCodePanelProxy.setVariable(oDriverClassKey, driverClassName);
		}		
		// Reached both when skip is ticked and when every check has passed, and it passes the skip
		// state on to the helper.
		dataScriptUtils.goNext(skipChBox.isSelected());
		Logger.logExit(className, methodName, "");
		return true;
	}

	public boolean okToGoPrevious()
	{
		final String methodName = "okToGoPrevious";
		Logger.logEnter(className, methodName, "");
		// Stepping back always leaves the current data script.
		dataScriptUtils.goPrevious(false);
		Logger.logExit(className, methodName, "");
		return true;
	}

	public void panelIsDisplayed() {}

	public String getTitle()
	{
		// The localized title is a format pattern whose placeholder receives the current data
		// script's name.
		String title = customCodePanelProxy.substitute("$L{ReportInstaller.TCRDataScriptsPanel.ConfDataScript}");
		return String.format(title, currentDataScriptName);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Only the three listed types are handled, and any other selection leaves the fields
		// unchanged. Every branch clears the driver path, so switching type discards files chosen
		// with Browse; this also runs during the reload in setupUI.
		JComboBox cb = (JComboBox)e.getSource();
		String dbType = (String)cb.getSelectedItem();
		if (dbType.equals("DB2"))
		{
			jdbcUrlTF.setText("jdbc:db2://<host>:<port>/<database_name>");
			jdbcDriverTF.setText("");
			jdbcDriverClassTF.setText("com.ibm.db2.jcc.DB2Driver");
		}
		else if (dbType.equals("ORACLE"))
		{
			jdbcUrlTF.setText("jdbc:oracle:thin:@<host>:<port>:<database>");
			jdbcDriverTF.setText("");
			jdbcDriverClassTF.setText("oracle.jdbc.driver.OracleDriver");
		}
		else if (dbType.equals("MSSQL"))
		{
			jdbcUrlTF.setText("jdbc:sqlserver://<host>:<port>;databasename=<database>");
			jdbcDriverTF.setText("");
			jdbcDriverClassTF.setText("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		}
	}
}
