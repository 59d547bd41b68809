package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ds.CognosDSUtils;
import com.ibm.tcr.reportinstaller.ds.DSUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.PreviousRequestException;

//---------------------------------------------------------------------------------
//Collect Cognos DataSource information  
//(user name, password, Database Type and Database Name)
//---------------------------------------------------------------------------------

public class TCRGetCognosDSParametersConsole extends TCRGetDSParametersConsole{
	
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
	private DSUtils cognosUtils;
	
	
	//-------------------------------------------------------------------------------------------
	//  setup
	//-------------------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	
	/**
	 * Setup method
	 * 
	 * @return true if setup cognos datasources form completed successfully, false otherwise.
	 */
	public boolean setup() {
		Logger.logEnter(className, "setup", "");
		
		cognosUtils = new CognosDSUtils(consoleProxy);
		dsQuantity = cognosUtils.getQuantity();
		// With no Cognos data sources, cognos.prev is set to NONE before the panel is skipped;
		// this is the only exit that writes it.
		if (dsQuantity <= 0) {
			Logger.logExit(className, "setup", "false");
			consoleProxy.setVariable("cognos.prev","NONE");
			return false;
		}
		
		currDSNumber = cognosUtils.getCurrentDataSource();
		// Data source numbers are 1-based; a non-positive current number skips the panel without
		// touching cognos.prev.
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
			
			String previousAction = cognosUtils.getPreviousAction();
			Logger.logTraceInfo(className, "executeConsoleAction", 
					"Previous action: " + previousAction);
			
			Logger.logTraceInfo(className, "executeConsoleAction", 
					"Data source: " + currDSNumber + "/" + dsQuantity);
			
			String dataSourceNameKey = String.format("$cognos.ds.%s.name$", currDSNumber);
			currentDatasourceName = consoleProxy.substitute(dataSourceNameKey);
			Logger.logTraceInfo(className, "executeConsoleAction", 
					"Data source name (COGNOS):" + currentDatasourceName);
			
			printLabel();
			String skipMessage = String.format(skipConfigurationLabel, currentDatasourceName);
			// Reset before the skip prompt so a back request at that question does not checkpoint
			// unentered data.
			showCurrentDSConfig = false;
			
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
			cognosUtils.goNext(!promptAndYesNoChoice);
			
			Logger.logExit(className, "executeConsoleAction", "");
		} catch(PreviousRequestException e){
			Logger.logTraceInfo(className, "executeConsoleAction", "User requested back operation.");
			
			/*
			 * When the user requests to go back to previous datasource, we must checkpoint 
			 * the current datasource being edited. This way we allow the user to edit the 
			 * data once this datasource is redisplayed.
			 */
			cognosUtils.goPrevious(showCurrentDSConfig);
			CustomError.resetErrorMessages(consoleProxy);
			throw e;
		}
		
	}

	@SuppressWarnings("unused")
	/**
	 *	Get the user name from the installer variable otherwise return the default value: itmuser
	 * @return String : The user name from installer variable otherwise the string "itmuser"
	 */
	protected String getUserName() {
		String userName = null;
		
		String key = String.format("$cognos.ds.%s.db.user.name$", currDSNumber);
		userName = consoleProxy.substitute( key );
		if ( (userName == null) || (userName.equalsIgnoreCase("")) ) {
			userName = "itmuser";
		}
		
		return userName;
	}
	
	@SuppressWarnings("unused")
	/**
	 * 	Store the user name into the installer variable : $cognos.ds.X.db.user.name$
	 * @param userName String : The user name
	 * @return Boolean : True if the user name is stored within the installer variable
	 * @exception PreviousRequestException : The user requested to go back
	 */	
	protected boolean setUserName(String userName) throws PreviousRequestException {
		if ( !InputValidator.isEmptyParameter(userName) ) {
			String key = String.format("$cognos.ds.%s.db.user.name$", currDSNumber);
			consoleProxy.setVariable(key, userName);
			return true;
			
		} else {
			//	Print an error message in the console
			printError(consoleProxy, "ReportInstaller.TCRGetCognosDSParametersPanel.user.msg");
			return false;
			
		}
	
	}

	@SuppressWarnings("unused")
	/**
	 * Set the user password to the installer variable : $cognos.ds.X.db.user.pass$
	 * @param password String : The User password
	 * @return Boolean : True if the user password has successfully been set in the installer variable
	 * @exception PreviousRequestException : The user requested to go back
	 */
	protected boolean setUserPassword(String password) throws PreviousRequestException {
		if ( !InputValidator.isEmptyParameter(password) ) {
			String key = String.format("$cognos.ds.%s.db.user.pass$", currDSNumber);
			consoleProxy.setVariable(key, password);
			return true;
			
		} else {
			//	Print an error message in the console
			printError(consoleProxy, "ReportInstaller.TCRGetCognosDSParametersPanel.pass.msg");
			return false;
			
		}
	}
	
	@SuppressWarnings("unused")
	/**
	 * Get the database type from the installer user variable : $cognos.ds.X.db.type$
	 * @return index int : The database type index, -1 if the type is unknown
	 */
	protected int getDBType() {
		int idx = -1;
		
		String key = String.format("$cognos.ds.%s.db.type$", currDSNumber);
		String dbType = consoleProxy.substitute( key );
		// Missing, empty or "DB2" gives 0, "ORACLE" 1, "MSSQL" 2, and anything else -1.
		if ( (dbType == null) || (dbType.length() == 0) || (dbType.equalsIgnoreCase("DB2")) ) {	
			idx = 0;
		}
		else if (dbType.equalsIgnoreCase("ORACLE")) {
			idx = 1;
		}
		else if (dbType.equalsIgnoreCase("MSSQL")) {
			idx = 2;
		}
			
		return idx;
	}

	@SuppressWarnings("unused")
	private String getDBTypeAsString() {
		String dbTypeAsString = null;
		
		String key = String.format("$cognos.ds.%s.db.type$", currDSNumber);
		dbTypeAsString = consoleProxy.substitute( key );
			
		return dbTypeAsString;
	}
	
	@SuppressWarnings("unused")
	/**
	 * Set the user database type with the installer variable : $cognos.ds.X.db.type$
	 * @param dbTypeIdx int : The database type
	 * @return Boolean :
	 * 			- True if the database type is not null nor empty
	 * 			- False otherwise
	 * @exception PreviousRequestException : The user requested to go back
	 */
	protected boolean setDBType(int dbTypeIdx) throws PreviousRequestException {
		String dbType = dbTypes[dbTypeIdx];
		if ( !InputValidator.isEmptyParameter(dbType) ) {
			String key = String.format("$cognos.ds.%s.db.type$", currDSNumber);
			consoleProxy.setVariable(key, dbType);
			return true;
		} else {
			printError(consoleProxy, "ReportInstaller.TCRGetCognosDSParametersPanel.dbType.msg");
			return false;
		}

	}

	@SuppressWarnings("unused")
	/**
	 * Prompt for the database name, using the current value of $cognos.ds.X.db.name$ as default,
	 * and store the input
	 * @return Boolean : True if the database name was stored, false otherwise
	 * @exception PreviousRequestException : The user requested to go back
	 */
	private boolean getDBNameInput() throws PreviousRequestException {
		String dbName = null;
		
		printTitle();
		dbName = getDBName();
		// If the stored type is null this throws NullPointerException; it relies on getDBTypeInput
		// having stored a type first. MSSQL uses its own database-name label.
		dbName = cu.promptAndGetValueWithDefaultValue(getDBTypeAsString().equalsIgnoreCase("MSSQL") ? dbNameMSSQLFieldLabel : dbNameFieldLabel, dbName);
		if (setDBName(dbName))
			return true;
		
		return false;
	}
	
	/**
	 * Get the database name from the installer user variable : $cognos.ds.X.db.name$
	 * If it is null or empty, the default value "IBMDB" is returned
	 * @return String : dbName, the database name
	 */
	protected String getDBName() {
		String dbName = null;
		
		String key = String.format("$cognos.ds.%s.db.name$", currDSNumber);
		dbName = consoleProxy.substitute( key );
		// An empty or missing name falls back to "IBMDB" as the prompt default.
		if ( (dbName == null) || (dbName.equalsIgnoreCase("")) ) {	
			dbName = "IBMDB";
		}
			
		return dbName;
	}
	
	@SuppressWarnings("unused")
	/**
	 * Store the database name to the installer user variable : $cognos.ds.X.db.name$
	 * @param dbName String; The database name
	 * @return Boolean :
	 * 			- True if the database name has successfully been stored to the installer variable 
	 * 			- False otherwise
	 * @exception PreviousRequestException
	 */
	private boolean setDBName(String dbName) throws PreviousRequestException {
		if ( !InputValidator.isEmptyParameter(dbName) ) {
			String key = String.format("$cognos.ds.%s.db.name$", currDSNumber);
			consoleProxy.setVariable(key, dbName);
			return true;
		} else {
			//	Print an error message in the console
			printError(consoleProxy,"ReportInstaller.TCRGetCognosDSParametersPanel.dbName.msg");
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
				"$L{" + "ReportInstaller.TCRGetCognosDSParametersPanel.title" +"}");
		return value;
	}

	@SuppressWarnings("unused")
	/**
	 * Returns Console Label Name String from the resource file 
	 * @return the Console Label Name String
	 */	
	protected String getConsoleLabelName() {
		
		String value = consoleProxy.substitute(
				"$L{" +"ReportInstaller.TCRGetCognosDSParametersPanel.titleLabel"+"}");
		return value;
		
	}
	
	/**
	 *  collect data
	 */
	protected void getUserInput() throws PreviousRequestException {
		Logger.logEnter(className, "getUserInput", "");
		// Set before prompting so a back request raised during these prompts checkpoints the
		// partly entered data source.
		showCurrentDSConfig = true;
		
		while( !getUserNameInput() );
		while( !getUserPasswordInput() );
		while( !getDBTypeInput() );
		while( !getDBNameInput() );

		Logger.logExit(className, "getUserInput", "");
	}
}
