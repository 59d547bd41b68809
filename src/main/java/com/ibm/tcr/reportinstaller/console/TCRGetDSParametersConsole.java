/*
 * Abstract base for installer console steps that collect database connection settings for one data
 * source at a time. Localized labels and the console helper are resolved from consoleProxy during
 * construction, not at prompt time. Each input method prints a title, prompts, and hands the value
 * to an abstract setter that stores it or prints an error, returning false so callers can loop
 * until valid. Subclasses supply the variable keys, defaults and titles.
 */
package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.ServiceAccess;
import com.zerog.ia.api.pub.VariableAccess;

public abstract class TCRGetDSParametersConsole extends CustomCodeConsoleAction {
	public static final String COPYRIGHT = ""
			+ "IBM Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright IBM Corporation 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n" + "\n";
	
	/**
	 * Subclasses reset this to false before prompting, and getUserInput sets it true; it is then
	 * passed to goPrevious when the user goes back.
	 */
	protected boolean showCurrentDSConfig = false;
	/**
	 * Set by subclass setup, which rejects values of zero or less; it fills the %s in
	 * per-data-source variable keys.
	 */
	protected int currDSNumber;
	protected int dsQuantity;
	protected String currentDatasourceName = "";
	protected ConsoleUtils cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);
	protected String skipConfigurationLabel = consoleProxy.substitute("$L{ReportInstaller.TCRGetDSParametersConsole.skipConfiguration}");
	
	protected String userNameFieldLabel = consoleProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.user.lbl}");
	protected String passwordFieldLabel = consoleProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.pass.lbl}");
	protected String dbTypeFieldLabel = consoleProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbType.lbl}");
	protected String dbNameFieldLabel = consoleProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbName.lbl}");
	protected String dbNameMSSQLFieldLabel = consoleProxy.substitute("$L{ReportInstaller.TCRGetCognosDSParametersPanel.dbName.mssql.lbl}");
	protected String jdbcURLLabel = consoleProxy.substitute("$L{ReportInstaller.JDBCDataPanel.EnterJdbcUrlConsole}");
	protected String jdbcFilesLabel = consoleProxy.substitute("$L{ReportInstaller.JDBCDataPanel.ProvideJdbcDrvFiles}");
	protected String jdbcDriverClassLabel = consoleProxy.substitute("$L{ReportInstaller.JDBCDataPanel.EnterJdbcDriverClass}");
	/**
	 * Order matters: subclass getDBType returns 0, 1 or 2 for these entries, and setDBType looks
	 * the name up by that index.
	 */
	protected String[] dbTypes = {"DB2", "ORACLE", "MSSQL"};

	private static final String className = "com.ibm.tcr.reportinstaller.console.TCRGetDSParametersConsole";
	
	/**
	 * collect user name data
	 * @throws PreviousRequestException 
	 */
	protected boolean getUserNameInput() throws PreviousRequestException {
		String userName = null;
		
		printTitle();
		userName = getUserName();
		// The default offered is the stored value, or the subclass default when nothing is stored.
		userName = cu.promptAndGetValueWithDefaultValue(userNameFieldLabel, userName);
		if (setUserName(userName))
			return true;
		
		return false;
	}
	
	protected abstract String getUserName();
	protected abstract boolean setUserName(String userName) throws PreviousRequestException ;
	
	/**
	 * collect password data
	 * @throws PreviousRequestException 
	 */
	protected boolean getUserPasswordInput() throws PreviousRequestException {
		String password = null;
		
		printTitle();
		// No default is offered; the password is read as sensitive input.
		password = cu.promptAndGetSensitiveInformation(passwordFieldLabel);
		if (setUserPassword(password))
			return true;
		else
			return false;
	}
	
	protected abstract boolean setUserPassword(String password) throws PreviousRequestException ;

	/**
	 * collect database type data
	 * @throws PreviousRequestException 
	 */
	protected boolean getDBTypeInput() throws PreviousRequestException {
		int dbTypeIndex = -1;
		int initial = -1;
		
		dbTypeIndex = getDBType();
		// The list is redisplayed until the returned index equals the one passed in, so a change
		// needs confirming. Example: initial 0, user picks 2, loop runs again with 2, user picks
		// 2, loop exits.
		do {
			printTitle();
			initial = dbTypeIndex;
			dbTypeIndex = cu.createChoiceListAndGetValue(dbTypeFieldLabel, dbTypes, initial);
		} while(initial != dbTypeIndex);
		
		if (setDBType(dbTypeIndex))
			return true;
		else
			return false;
	}
		
	protected abstract int getDBType();
	protected abstract boolean setDBType(int dbType) throws PreviousRequestException;
	
	protected void printLabel() {
		printInformation(getConsoleLabelName());
	}
	
	protected void printTitle() {
		printInformation(getConsolePanelName());
	}
	
	private void printInformation(String information){
		cu.wprint("\n\n\n");
		cu.wprintln(String.format(information , currentDatasourceName));
		
		// Dashes count the unformatted template, not the printed line: a 14-character template
		// gives 14 dashes whatever the data source name length.
		for (int i = 0; i < information.length() - 1; i++){
			cu.wprint("-");
		}
		cu.wprintln("-");
	}

	protected void printError(Object consoleProxy, String errorMsg) throws PreviousRequestException {
		printError(consoleProxy, errorMsg, null);
	}
	protected void printError(Object consoleProxy, String errorMsg, Object[] params)
			throws PreviousRequestException {
		
		VariableAccess variableProxy = (VariableAccess) consoleProxy;
		ServiceAccess serviceProxy = (ServiceAccess) consoleProxy;
		// The key is resolved as a localized string; String.format runs only when params has
		// entries.
		String message = variableProxy.substitute("$L{" + errorMsg + "}");
		if (params != null && params.length > 0) {
			message = String.format(message, params);
		}
		Logger.logInfo(serviceProxy, className, "printError", message);

		//print the error message in the console
		cu.wprintln("\n\n\n");
		cu.wprintln(message);
		cu.wprintln("\n");
		
		// Waits for Enter so the message stays visible before the caller re-prompts.
		cu.enterToContinue();
	}
	
	protected abstract String getConsolePanelName();
	protected abstract String getConsoleLabelName();
	protected abstract void getUserInput() throws PreviousRequestException;
}
