package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ds.DSUtils;
import com.ibm.tcr.reportinstaller.ds.DataScriptsDSUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * This class is used to provide console panel for the Data Scripts data source
 * parameters
 */
public class TCRDataScriptsConsole extends TCRGetJdbcDSParametersConsole {

	final static public String COPYRIGHT =

	"IBM Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright IBM Corporation 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n\n";

	/**
	 * Class name of this class .
	 */
	private String className = this.getClass().getName();

	// DSUtils provides utilities for data sources to raise current
	// data source count or add new data source names
	private DSUtils dataScriptsUtils;

	public TCRDataScriptsConsole() {
		super();
	}

	/**
	 * Returns false, hiding the panel, when there are no data script data sources or when no
	 * current data source is set.
	 */
	public boolean setup() {
		Logger.logEnter(className, "setup", ""); //$NON-NLS-1$

		dataScriptsUtils = new DataScriptsDSUtils(consoleProxy);
		dsQuantity = dataScriptsUtils.getQuantity();
		if (dsQuantity <= 0) {
			Logger.logExit(className, "setup", "false"); //$NON-NLS-1$
			return false;
		}
		currDSNumber = dataScriptsUtils.getCurrentDataSource();
		if (currDSNumber <= 0) {
			Logger.logExit(className, "setup", "false"); //$NON-NLS-1$
			return false;
		}
		Logger.logExit(className, "setup", "true"); //$NON-NLS-1$
		return true;
	}

	public void executeConsoleAction() throws PreviousRequestException {
		try {
			Logger.logEnter(className, "executeConsoleAction", ""); //$NON-NLS-1$

			// Errors from an earlier pass are cleared first so the panel does not show them again.
			CustomError.resetErrorMessages(consoleProxy);

			// check the previous action of the action was provided using back
			// button
			String prevAction = dataScriptsUtils.getPreviousAction();
			Logger.logTraceInfo(className, "executeConsoleAction",
					"Previous action: " + prevAction);

			Logger.logTraceInfo(className, "executeConsoleAction",
					"Data source: " + currDSNumber + "/" + dsQuantity);

			// get data script name for the current data source
			String dsScripts = consoleProxy.substitute("$db.scripts$");
			// The current data source number is 1-based while the "$db.scripts$" list is 0-based,
			// so data source 2 takes the second comma-separated entry. Every rs.<name>.* variable
			// used below is keyed by this name.
			currentDatasourceName = dsScripts.split(",")[currDSNumber - 1]; //$NON-NLS-1$
			Logger.logTraceInfo(className, "executeConsoleAction",
					"Data source: " + currDSNumber + "/" + dsQuantity);
			Logger.logTraceInfo(className, "executeConsoleAction",
					"Data script name:" + currentDatasourceName);

			printLabel();
			String skipLabel = String.format(skipConfigurationLabel,
					currentDatasourceName);
			// The flag is reset before each prompt; its value at the time of a back request is
			// passed on to goPrevious.
			showCurrentDSConfig = false;
			boolean configureDS = cu.promptAndYesNoChoice(skipLabel);
			// get user input unless the data source is skipped
			if (configureDS) {
				getUserInput();
			} else {
				Logger.logTraceInfo(className, "executeConsoleAction",
						"Skip option was chosen " + "for datasource: "
								+ currentDatasourceName);
			}
			// go to the next datasource; the argument tells whether
			// the current one was skipped
			dataScriptsUtils.goNext(!configureDS);
			Logger.logExit(className, "executeConsoleAction", ""); //$NON-NLS-1$
		} catch (PreviousRequestException e) {
			// on back request step back to the previous data source
			// and pass the request on
			Logger.logTraceInfo(className, "executeConsoleAction",
					"User requested back operation.");
			// The step back is done before the exception is rethrown so the installer's back
			// navigation and this data source counter stay in step.
			dataScriptsUtils.goPrevious(showCurrentDSConfig);
			CustomError.resetErrorMessages(consoleProxy);
			throw e;
		}
	}

	/**
	 * With no stored value the user name defaults to "itmuser".
	 */
	protected String getUserName() {
		String username = null;
		String VARIABLE_PATTERN = "$rs.%s.user.name$";
		String varName = String.format(VARIABLE_PATTERN, currentDatasourceName);

		username = consoleProxy.substitute(varName);
		if (username == null || username.length() == 0) {
			username = "itmuser";
		}
		return username;
	}

	protected boolean setUserName(String username)
			throws PreviousRequestException {
		if (!InputValidator.isEmptyParameter(username)) {
			String VARIABLE_PATTERN = "$rs.%s.user.name$";
			String varName = String.format(VARIABLE_PATTERN,
					currentDatasourceName);
			consoleProxy.setVariable(varName, username);
			return true;
		} else {
			printError(
					consoleProxy,
					"ReportInstaller.TCRGetCognosDSParametersPanel.user.msg"); //$NON-NLS-1$
		}
		return false;
	}

	protected boolean setUserPassword(String password)
			throws PreviousRequestException {
		if (!InputValidator.isEmptyParameter(password)) {
			String VARIABLE_PATTERN = "$rs.%s.user.pass$";
			String varName = String.format(VARIABLE_PATTERN,
					currentDatasourceName);
			consoleProxy.setVariable(varName, password);
			return true;
		} else {
			printError(
					consoleProxy,
					"ReportInstaller.TCRGetCognosDSParametersPanel.pass.msg"); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Get DBType: return -1 for invalid type
	 * 
	 * @return return -1 if type is invalid or return an integer, that
	 *         corresponds to the database type: 0 for DB2, 1 for ORACLE, 2 for
	 *         MSSQL.
	 */
	protected int getDBType() {
		String VARIABLE_PATTERN = "$rs.%s.db.type$";
		String varName = String.format(VARIABLE_PATTERN, currentDatasourceName);
		String dbType = consoleProxy.substitute(varName);
		if (dbType == null || dbType.length() == 0
				|| dbType.equalsIgnoreCase("DB2")) { //$NON-NLS-1$
			return 0;
		} else if (dbType.equalsIgnoreCase("ORACLE")) { //$NON-NLS-1$
			return 1;
		} else if (dbType.equalsIgnoreCase("MSSQL")) { //$NON-NLS-1$
			return 2;
		} else {
			return -1;
		}
	}

	protected boolean setDBType(int chosen) throws PreviousRequestException {
		// chosen is used directly as an index into dbTypes, so it must lie within that array.
		String dbType = dbTypes[chosen];
		if (!InputValidator.isEmptyParameter(dbType)) {
			String VARIABLE_PATTERN = "$rs.%s.db.type$";
			String varName = String.format(VARIABLE_PATTERN,
					currentDatasourceName);
			consoleProxy.setVariable(varName, dbType);
			return true;
		}
		printError(consoleProxy,
				"ReportInstaller.TCRGetCognosDSParametersPanel.dbType.msg");
		return false;
	}

	protected String getJDBCUrl() {
		String jdbcUrl = null;
		String VARIABLE_PATTERN = "rs.%s.jdbc.url";
		String varName = String.format(VARIABLE_PATTERN, currentDatasourceName);

		jdbcUrl = consoleProxy.substitute("$" + varName + "$");
		if (jdbcUrl == null || jdbcUrl.length() == 0) {
			jdbcUrl = "";
		}
		return jdbcUrl;
	}

	protected boolean setJDBCUrl(String jdbcUrl, String jdbcFiles)
			throws PreviousRequestException {
		if (InputValidator.validateJDBCURL(jdbcUrl, jdbcFiles)) {
			String VARIABLE_PATTERN = "$rs.%s.jdbc.url$";
			String varName = String.format(VARIABLE_PATTERN,
					currentDatasourceName);
			consoleProxy.setVariable(varName, jdbcUrl);
			return true;
		} else {
			printError(consoleProxy,
					"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcUrl"); //$NON-NLS-1$
		}
		return false;
	}

	protected String getJDBCFiles() {
		String jdbcDrvPath = null;
		String VARIABLE_PATTERN = "$rs.%s.jdbc.driver$";
		String varName = String.format(VARIABLE_PATTERN, currentDatasourceName);

		jdbcDrvPath = consoleProxy.substitute(varName);
		// Only null becomes an empty string; other values are returned as they are.
		if (jdbcDrvPath == null) {
			jdbcDrvPath = "";
		}
		return jdbcDrvPath;
	}

	protected boolean setJDBCFiles(String jdbcFiles)
			throws PreviousRequestException {
		if (!InputValidator.isEmptyParameter(jdbcFiles)) {
			// The path list is saved only when every file exists; otherwise the missing paths are
			// shown and nothing is stored.
			String paths = InputValidator.getMissingFiles(jdbcFiles);
			if (paths != null) {
				printError(
						consoleProxy,
						"ReportInstaller.TCRGetBirtDSParametersPanel.FilesDoNotExist", //$NON-NLS-1$
						new Object[] { paths });
			} else {
				String VARIABLE_PATTERN = "$rs.%s.jdbc.driver$";
				String varName = String.format(VARIABLE_PATTERN,
						currentDatasourceName);
				consoleProxy.setVariable(varName, jdbcFiles);
				return true;
			}
		} else {
			printError(consoleProxy,
					"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcDrvPath"); //$NON-NLS-1$
		}
		return false;
	}

	protected String getJDBCDriverClass() {
		// jdbcDriverClass to be placed to this variable
		String jdbcDriverClass = null;
		// pattern of the jdbc.driver.class variable
		String VARIABLE_PATTERN = "$rs.%s.jdbc.driver.class$";
		// name of the variable to be substituted
		String varName = String.format(VARIABLE_PATTERN, currentDatasourceName);
		// substitute value of this variable 
		jdbcDriverClass = consoleProxy.substitute(varName);
		// default value depends on the database type
		String defaultValue = dbTypes[getDBType()];
		// The driver default is used only when no class is stored; a stored class is returned even
		// when it does not match the database type.
		if (jdbcDriverClass == null || jdbcDriverClass.length() == 0) {
			if (defaultValue.equalsIgnoreCase("DB2")) { //$NON-NLS-1$
				return "com.ibm.db2.jcc.DB2Driver"; //$NON-NLS-1$
			} else if (defaultValue.equalsIgnoreCase("ORACLE")) { //$NON-NLS-1$
				return "oracle.jdbc.driver.OracleDriver"; //$NON-NLS-1$
			} else if (defaultValue.equalsIgnoreCase("MSSQL")) { //$NON-NLS-1$
				return "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$
			}
		}
		return jdbcDriverClass;
	}

	protected boolean setJDBCDriverClass(String jdbcDrvClass)
			throws PreviousRequestException {
		if (!InputValidator.isEmptyParameter(jdbcDrvClass)) {
			String VARIABLE_PATTERN = "$rs.%s.jdbc.driver.class$";
			String varName = String.format(VARIABLE_PATTERN,
					currentDatasourceName);
			consoleProxy.setVariable(varName, jdbcDrvClass);
			return true;
		} else {
			printError(consoleProxy,
					"ReportInstaller.TCRGetBirtDSParametersPanel.InvJdbcClassNam"); //$NON-NLS-1$
		}
		return false;
	}

	protected String getConsolePanelName() {
		return consoleProxy
				.substitute("$L{ReportInstaller.TCRDataScriptsPanel.ConfDataScript}"); //$NON-NLS-1$
	}

	protected String getConsoleLabelName() {
		return consoleProxy
				.substitute("$L{ReportInstaller.TCRDataScriptsPanel.ConfDataScriptLabel}"); //$NON-NLS-1$
	}
	
}
