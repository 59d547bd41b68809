package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ds.BirtDSUtils;
import com.ibm.tcr.reportinstaller.ds.DSUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * Console panel that walks through the BIRT data sources one at a time; JDBC-related prompting
 * comes from the parent class, and this class maps each field to a $birt.ds.N...$ installer
 * variable.
 */
public class TCRGetBirtDSParametersConsole extends TCRGetJdbcDSParametersConsole{

	public static final String COPYRIGHT = ""
			+ "IBM Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright IBM Corporation 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n" + "\n";
	
	@SuppressWarnings("unused")
	private String className = this.getClass().getName();
	private DSUtils birtUtils;
	

	//-------------------------------------------------------------------------------------------
	//  setup
	//-------------------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	

	/**
	 * Setup method
	 * 
	 * @return true if setup Birt datasources form completed successfully, false otherwise.
	 */
	public boolean setup() {
		Logger.logEnter(className, "setup", "");
		
		// The utils object is rebuilt on every setup call, so the quantity and current index
		// always come from the installer variables at that moment.
		birtUtils = new BirtDSUtils(consoleProxy);
		dsQuantity = birtUtils.getQuantity();
		// No BIRT data sources configured means the panel is not shown at all.
		if (dsQuantity <= 0) {
			Logger.logExit(className, "setup", "false");
			return false;
		}
		
		currDSNumber = birtUtils.getCurrentDataSource();
		// Data source numbers are 1-based here; zero or a negative value means there is no current
		// data source to edit, so the panel is skipped.
		if (currDSNumber <= 0) {
			Logger.logExit(className, "setup", "false");
			return false;
		}

		Logger.logExit(className, "setup", "true");
		return true;
	}
	  @SuppressWarnings("unused")
	/**-------------------------------------------------------------------------------------------
	 *  executeConsoleAction()
	 *-------------------------------------------------------------------------------------------
	 */
	public void executeConsoleAction() throws PreviousRequestException {
		try {
			Logger.logEnter(className, "executeConsoleAction", "");
			CustomError.resetErrorMessages(consoleProxy);
			
			String previousAction = birtUtils.getPreviousAction();
			Logger.logTraceInfo(className, "executeConsoleAction", 
					"Previous action: " + previousAction);
			
			Logger.logTraceInfo(className, "executeConsoleAction", 
					"Data source: " + currDSNumber + "/" + dsQuantity);
			
			// Each data source is addressed by its number, e.g. data source 2 reads
			// $birt.ds.2.name$.
			String dataSourceNameKey = String.format("$birt.ds.%s.name$", currDSNumber);
			currentDatasourceName = consoleProxy.substitute(dataSourceNameKey);
			Logger.logTraceInfo(className, "executeConsoleAction", 
					"Data source name (BIRT):" + currentDatasourceName);
			
			printLabel();
			String skipMessage = String.format(skipConfigurationLabel, currentDatasourceName);
			// Cleared before the prompt, so a back request raised at the skip question does not
			// checkpoint data the user never entered; getUserInput sets it to true.
			showCurrentDSConfig = false;
			
			// A true answer means configure this data source; false means skip it.
			boolean promptAndYesNoChoice = cu.promptAndYesNoChoice(skipMessage);
			if (promptAndYesNoChoice){
				getUserInput();
			} else {
				Logger.logTraceInfo(className, "executeConsoleAction",
						"Skip option was chosen for datasource: " + currentDatasourceName);
			}
			
			/*
			 * This parameter is a boolean value that requires if ds data 
			 * should be reseted when going to next datasource.
			 * We opt to reset datasource when user chose skip to next. 
			 */
			birtUtils.goNext(!promptAndYesNoChoice);
			
			Logger.logExit(className, "executeConsoleAction", "");
		} catch(PreviousRequestException e){
			Logger.logTraceInfo(className, "executeConsoleAction", "User requested back operation.");
			
			/*
			 * When the user requests to go back to previous datasource, we must checkpoint 
			 * the current datasource being edited. This way we allow the user to edit the 
			 * data once this datasource is redisplayed.
			 */
			birtUtils.goPrevious(showCurrentDSConfig);
			// Errors are cleared again so that messages from this data source do not show when the
			// previous one is displayed.
			CustomError.resetErrorMessages(consoleProxy);
			// Rethrown so the installer framework still performs the back navigation after the
			// data source index has been moved.
			throw e;
		}
		
	}

	@SuppressWarnings("unused")
	/**
	 * gets the user name defined by $birt.ds.X.db.user.name$ variable with a default value
	 * @return the user name input
	 */
	protected String getUserName() {
		String userName = null;
		
		String key = String.format("$birt.ds.%s.db.user.name$", currDSNumber);
		userName = consoleProxy.substitute( key );
		// An empty or missing variable falls back to "itmuser", which is offered as the prompt
		// default.
		if ( (userName == null) || (userName.equalsIgnoreCase("")) ) {
			userName = "itmuser";	//Set default value to "itmuser"
		}
		
		return userName;
	}
	
	@SuppressWarnings("unused")
	/**
	 * sets the user name ($birt.ds.X.db.user.name$) variable with the input
	 * @param username input parameter to set in the variable
	 * @exception PreviousRequestException 
	 * @return true if user name input is valid, false otherwise 
	 */
	protected boolean setUserName(String username) throws PreviousRequestException {
		if ( !InputValidator.isEmptyParameter(username) ) {
			String key = String.format("$birt.ds.%s.db.user.name$", currDSNumber);
			consoleProxy.setVariable(key, username);
			return true;
		} else {
			// The BIRT panel reuses the Cognos resource keys for its user, password and database
			// type messages.
			printError(consoleProxy, "ReportInstaller.TCRGetCognosDSParametersPanel.user.msg");
			return false;
		}
	}

	/**
	 * sets the user password ($birt.ds.X.db.user.pass$) variable with the input
	 * @param password input parameter to set in the variable
	 * @return true if password input is valid, false otherwise
	 */
	@SuppressWarnings("unused")
	protected boolean setUserPassword(String password) throws PreviousRequestException {
		if ( !InputValidator.isEmptyParameter(password) ) {
			String key = String.format("$birt.ds.%s.db.user.pass$", currDSNumber);
			consoleProxy.setVariable(key, password);
			return true;
		} else {
			printError(consoleProxy, "ReportInstaller.TCRGetCognosDSParametersPanel.pass.msg");
			return false;
		}
	}
	
	@SuppressWarnings("unused")
	/**
	 * gets the database type defined by $birt.ds.X.db.type$ variable
	 * @return the database type index, -1 if the type is unknown
	 */
	protected int getDBType() {
		int idx = -1;
		
		String key = String.format("$birt.ds.%s.db.type$", currDSNumber);
		String dbType = consoleProxy.substitute( key );
		// Anything missing, empty or "DB2" maps to index 0; an unrecognised value gives -1, which
		// callers use as an index into dbTypes.
		if ( (dbType == null) || (dbType.length() == 0) || (dbType.equalsIgnoreCase("DB2")) ) {	
			// Set default value to DB2
			idx = 0; // Database type is DB2
		}
		else if (dbType.equalsIgnoreCase("ORACLE")) {
			idx = 1; // Database type is ORACLE
		}
		else if (dbType.equalsIgnoreCase("MSSQL")) {
			idx = 2; // Database type is MSSQL
		}
		
		return idx;
	}

	@SuppressWarnings("unused")
	/**
	 * sets the database type ($birt.ds.X.db.type$ variable) with the input
	 * @param dbTypeIdx dbType input index for the user to set in the variable
	 * @return true if the database type is valid, false otherwise
	 * @throws PreviousRequestException 
	 */
	protected boolean setDBType(int dbTypeIdx) throws PreviousRequestException {
		// dbTypeIdx must be a valid index into dbTypes, or this throws
		// ArrayIndexOutOfBoundsException.
		String dbType = dbTypes[dbTypeIdx];
		if ( !InputValidator.isEmptyParameter(dbType) ) {
			String key = String.format("$birt.ds.%s.db.type$", currDSNumber);
			consoleProxy.setVariable(key, dbType);
			return true;
		} else {
			printError(consoleProxy, "ReportInstaller.TCRGetCognosDSParametersPanel.dbType.msg");
			return false;
		}
	}
	
	@SuppressWarnings("unused")
	/**
	 * gets the jdbc driver defined by $birt.ds.X.jdbc.driver$ variable
	 * @return the jdbc driver defined in $birt.ds.X.jdbc.driver$ variable
	 */
	protected String getJDBCFiles() {
		String key = String.format("$birt.ds.%s.jdbc.driver$", currDSNumber);
		String jdbcDriverFiles = consoleProxy.substitute(key);
		
		// A null value becomes an empty string so the caller always gets a non-null default to
		// show.
		if (jdbcDriverFiles == null){
			jdbcDriverFiles = "";
		}
		
		return jdbcDriverFiles;
	}
	
	@SuppressWarnings("unused")
	/**
	 * gets the driver files input and set them in $birt.ds.X.jdbc.driver$ variable.
	 * 
	 * @param driverFiles input parameter to set in the variable
	 * @return true if the driver input is valid, false otherwise
	 * @throws PreviousRequestException 
	 */
	protected boolean setJDBCFiles(String driverFiles) throws PreviousRequestException {
		
		boolean success = true;
		if (!InputValidator.isEmptyParameter(driverFiles)){
			// A null result means every listed driver file exists; otherwise it holds the missing
			// ones, which are inserted into the error text.
			String missingFiles = InputValidator.getMissingFiles(driverFiles);
			if (missingFiles == null){
				String key = String.format("$birt.ds.%s.jdbc.driver$", currDSNumber);
				consoleProxy.setVariable(key, driverFiles);
			}
			else {
				success = false;
				printError(consoleProxy, 
						"ReportInstaller.TCRGetBirtDSParametersPanel.FilesDoNotExist",
						new Object[]{missingFiles});
			}
		}
		else {
			success = false;
			printError(consoleProxy,	"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcDrvPath");
		}
		return success;
	}
	
	@SuppressWarnings("unused")
	/**
	 * gets the JDBC URL defined by $birt.ds.X.jdbc.url$ variable
	 * @return the jdbc url defined in $birt.ds.X.jdbc.url$ variable
	 */
	protected String getJDBCUrl() {
		
		// The key is built without the $ markers, which are added in the substitute call, so it
		// resolves the same variable that setJDBCUrl writes.
		String key = String.format("birt.ds.%s.jdbc.url", currDSNumber);
		String jdbcUrl = consoleProxy.substitute("$" + key + "$" );
		
		if (jdbcUrl == null || jdbcUrl.length() == 0){
			
			/*
			 * There is no default value for the BIRT JDBC URL.
			 */
			jdbcUrl = "";
		}
		
		return jdbcUrl;
		
	}

	@SuppressWarnings("unused")
	/**
	 * gets the JDBC URL input and set it in $birt.ds.X.jdbc.url$ variable.
	 * 
	 * @param url input parameter to set in the variable
	 * @return true if the JDBC URL input is valid, false otherwise
	 * @throws PreviousRequestException 
	 */
	protected boolean setJDBCUrl(String url, String driverFiles) throws PreviousRequestException {
		
		boolean success = true;
		
		// The URL is checked together with the driver files, so the driver files should be stored
		// before the URL.
		if ( InputValidator.validateJDBCURL(url, driverFiles) ) {
			String key = String.format("$birt.ds.%s.jdbc.url$", currDSNumber);
			consoleProxy.setVariable(key, url);
		} else {
			success = false;
			printError(consoleProxy,"ReportInstaller.TCRGetBirtDSParametersPanel.InvalidJdbcUrl");
		}	
		
		return success;
	}
	
	@SuppressWarnings("unused")
	/**
	 * gets the JDBC Driver Class defined by $birt.ds.X.jdbc.driver.class$ variable, if
	 * it has not been defined, the value will be obtained using default values
	 * according to dbType
	 * @return the JDBC Driver Class
	 */
	protected String getJDBCDriverClass() {

		String key = String.format("$birt.ds.%s.jdbc.driver.class$", currDSNumber);
		String jdbcDriverClass = consoleProxy.substitute(key);
		
		// getDBType returns -1 for an unknown type, and this lookup then throws
		// ArrayIndexOutOfBoundsException.
		String documentDBType = dbTypes[getDBType()];
		
		// The built-in driver class only fills in when no class is stored; a value the user
		// entered always takes priority. If the class is null or empty and the type matches none
		// of the three, null is returned.
		if ( (jdbcDriverClass == null) || (jdbcDriverClass.length() == 0) ) {
			if (documentDBType.equalsIgnoreCase("DB2")) {
				jdbcDriverClass = "com.ibm.db2.jcc.DB2Driver";
			} else if (documentDBType.equalsIgnoreCase("ORACLE")) {
				jdbcDriverClass = "oracle.jdbc.driver.OracleDriver";
			} else if (documentDBType.equalsIgnoreCase("MSSQL")) {
				jdbcDriverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			}
		}
		
		return jdbcDriverClass;
	}
		
	@SuppressWarnings("unused")
	/**
	 * gets the jdbc className input and set it in $birt.ds.X.jdbc.driver.class$ variable.
	 * 
	 * @param className input parameter to set in the variable
	 * @return true if className input is valid, false otherwise 
	 * @throws PreviousRequestException 
	 */
	protected boolean setJDBCDriverClass(String className) throws PreviousRequestException {
		if ( !InputValidator.isEmptyParameter(className) ) {
			String key = String.format("$birt.ds.%s.jdbc.driver.class$", currDSNumber);
			consoleProxy.setVariable(key, className);
			return true;
		} else {
			printError(consoleProxy, "ReportInstaller.TCRGetBirtDSParametersPanel.InvJdbcClassNam");
			return false;
		}
	}

	@SuppressWarnings("unused")
	/**
	 * Returns Console Panel Name String from the resource file 
	 * @return the Console Panel String Title
	 */
	protected String getConsolePanelName() {
		String value = consoleProxy.substitute(
				"$L{" + "ReportInstaller.TCRGetBirtDSParametersPanel.title" +"}");
		return value;
	}

	@SuppressWarnings("unused")
	/**
	 * Returns Console Label Name String from the resource file 
	 * @return the Console Label Name String
	 */	
	protected String getConsoleLabelName() {
		String value = consoleProxy.substitute(
				"$L{" +"ReportInstaller.TCRGetBirtDSParametersPanel.titleLabel"+"}");
		return value;
	}
}
