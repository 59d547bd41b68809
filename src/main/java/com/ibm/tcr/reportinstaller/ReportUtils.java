/*
 * Shared constants for the report installer, plus two mode checks and an enum. Most strings are
 * installer variable names wrapped in $...$, suffixes appended to a report type name, or
 * String.format templates whose %s is filled with an index, type or name to build a variable key.
 * The DEFAULT_*_JDBC_URL templates are what InputValidator treats as an unedited URL,
 * RC_INSTALL_FAILED is the exit code CustomError aborts with in silent mode, and isSilentMode and
 * isConsoleMode read the installer UI variable.
 */
package com.ibm.tcr.reportinstaller;

import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;

/**
 * Declared final so it cannot be subclassed; every member is static.
 */
public final class ReportUtils {
	
	public static final String COPYRIGHT ="Acme Confidential\n" +
			"OCO Source Materials\n" +
			"xxxx-xxx\n" +
			"(C) Copyright Acme Group 2011.  All rights reserved.\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.\n\n";
	

	
	private static final String className="ReportUtils";
	/**
	 * Suffixes appended to a report type name to form a variable name: type "BIRT" with
	 * REPORT_PACKAGES gives "BIRT.report.packages", the variable getReportPackages splits on
	 * commas.
	 */
	public static final String DISPLAYNAME = ".displayname";
	public static final String REPORT_PACKAGES = ".report.packages";
	public static final String REPORT_SET = ".report.sets";
	public static final String REPORT_VERSION = ".version";
	public static final String REPORT_TARGET = ".target";	
	public static final String REPORT_PARENT = ".parent";
	public static final String DESCRIPTION = ".description";
	public static final String UNIX = ".unix";
	public static final String WINDOWS = ".windows";
	public static final String LAUNCHER = ".launcher";
	public static final String DIR = ".dir";
	public static final String DS_NAME = ".ds.name";
	
	/**
	 * BIRT and COGNOS are upper-case while DS_TYPE_BIRT and DS_TYPE_COGNOS are lower-case, so they
	 * are distinct strings in case-sensitive comparisons.
	 */
	public static final String REPORTS_DIRECTORY = "reports";
	public static final String BIRT = "BIRT";
	public static final String COGNOS = "COGNOS";
	public static final String ANT = "ant";
	public static final String CMD = "cmd";
	
	/**
	 * More suffixes with the same leading dot, so plain concatenation yields a dotted key.
	 */
	public static final String DRIVERS = ".drivers";
	public static final String REPORTS = ".reports";
	public static final String LANGPACKS = ".langpacks";
	public static final String DBSCRIPTS = ".dbscripts";
	
	public static final int TARGET_MAX_NUMBER = 4;
	public static final int REPORTS_MAX_NUMBER = 100;
	
	/**
	 * Names wrapped in $ are installer variable references, passed to substitute or setVariable as
	 * VAR_INSTALLER_UI is in isSilentMode.
	 */
	public static final String INSTALLER_LOCALE = "$INSTALLER_LOCALE$";
	/**
	 * Unlike the $-wrapped names, this plain name is read with getVariable by getReportTypes,
	 * which expects a comma-separated list.
	 */
	public static final String VAR_REPORTS_TYPES = "report.types";
	public static final String VAR_SELECTED_FEATURES = "$SELECTED_FEATURES_LIST$";
	public static final String VAR_DB_SCRIPTS = "db.scripts";
	
	public static final String INSTALL_RESULT_POSTFIX = ".installresult";
	public static final String INSTALL_SUCCESS = "SUCCESS";
	public static final String INSTALL_FAILED = "FAILED" ;
	
	public static final String INSTALL_UNKNOWN = "UNKNOWN" ;
	/**
	 * Has one %s slot: formatting with "InstallReportsAction" yields "Cannot determine operation
	 * status. Action InstallReportsAction has produced unknown output. See logs for details."
	 */
	public static final String INST_UNKNOWN_DEFAULT_MSG = "Cannot determine operation status. Action %s has produced unknown output. See logs for details.";
	
	public static final int MAX_VERSION_LENGHT_VRMF = 4;
	
	public static final String VAR_EXTRACTOR_DIR = "$EXTRACTOR_DIR$";
	public static final String VAR_INSTALL_LOG_DESTINATION = "$INSTALL_LOG_DESTINATION$";
	public static final String VAR_PROP_USER_HOME = "$prop.user.home$";
	public static final String VAR_LMF_CMVC_LEVEL = "$LMF_CMVC_LEVEL$";
	
	public static final String VAR_JAVA_EXECUTABLE = "$JAVA_EXECUTABLE$";
	
	public static final String JAVACMD = "JAVACMD";
	public static final String ANT_HOME = "ANT_HOME";
	public static final String CLASSPATH = "CLASSPATH";
	
	public static final String VAR_TCR_VERSION = "$VAR_CHECKED_TCR_VERSION$";
	public static final String VERSION_NOT_SUPPORTED = "VERSION_NOT_SUPPORTED";
	
	public static final String TCR_DRIVER_DIR = "$tcr.driver.directory$";
	
	/**
	 * Two-slot template: String.format(ACTION_RESULT_VAR, "a", "b") gives "a.EXEC_RESULT.b", whose
	 * middle part equals EXEC_RESULT_MARKER.
	 */
	public static final String ACTION_RESULT_VAR = "%s.EXEC_RESULT.%s";
	/**
	 * Key parts joined by DS_COMP_SEPARATOR: DS_TYPE_BIRT, DS_COMP_DS and DS_CURRENT_DS give
	 * "birt.ds.current", the same string as BIRT_DS_CURRENT, and the cognos and quantity joins
	 * equal the matching constants further down.
	 */
	public static final String DS_COMP_JDBC_DRIVERS = "jdbc.drivers";
	public static final String DS_COMP_DS = "ds";
	public static final String DS_COMP_SEPARATOR = ".";
	public static final String DS_TYPE_BIRT = "birt";
	public static final String DS_TYPE_COGNOS = "cognos";
	public static final String DS_CURRENT_DS = "current";
	public static final String DS_QUANTITY = "quantity";
	
	public static final String TCR_SUPPVERSIONS = "$tcr.suppversions$";
	
	public static final String TCR_CHECKDISPATCHER_CMD = "$tcr.checkdispatcher$";
	public static final String TCR_LIST_CMD_REPSETS = "$tcr_list_reportsets$";
	
	public static final String TCR_DISPATCHER_PRESENT = "$TCR_DISPATCHER_PRESENT$";
	public static final String TCR_LOGIN_CORRECT = "$TCR_LOGIN_CORRECT$";
	public static final String TCR_OTHER_ERROR_MSG = "$TCR_OTHER_ERROR_MSG$";
	public static final String TCR_UP_RUNNING = "$TCR_UP_RUNNING$";
	
	public static final String ANT_BUILDFILE = "build.xml";
	public static final String ANT_PROPERTY_FILE = "build.properties";
	public static final String ANT_BUILDFILE_OPTION = "-buildfile";
	
	public static final String BLANK = " ";
	
	public static final String UNIX_TCR_COMMAND = "$linux.tcr.command.cmd$";
	public static final String WINDOWS_TCR_COMMAND = "$windows.tcr.command.cmd$";
	public static final String WINDOWS_CMD = "$cmd.windows$";
	public static final String UNIX_CMD = "$cmd.unix$";
	
	public static final String VERSION_TCR_COMMAND = "$version.command$";
	
	public static final String ROOT_NODE_NAME = "ROOT_NODE";

	public static final String VAR_COGNOS_DS = "COGNOS_DS";
	public static final String VAR_BIRT_DS = "BIRT_DS";
	
	public static final String NEXT_STATEMENT = "NEXT";
	public static final String PREV_STATEMENT = "PREV";	
	public static final String NONE_STATEMENT = "NONE";
	public static final String SCRIPT_STATEMENT = "SCRIPT";
	
	public static final String VAR_INSTALLER_UI = "$INSTALLER_UI$";
	public static final String VAR_INSTALLER_TITLE = "$INSTALLER_TITLE$";
	
	/**
	 * Compared case-insensitively against $INSTALLER_UI$ by isSilentMode and isConsoleMode, so
	 * "silent" also matches.
	 */
	public static final String MODE_SILENT = "SILENT";
	public static final String MODE_CONSOLE = "CONSOLE";
	
	/**
	 * Filled with a name: String.format(VAR_BUILD_FILE, "x") gives "x.build.file".
	 */
	public static final String VAR_BUILD_FILE = "%s.build.file";
	
	public static final String USER_INSTALL_DIR = "$USER_INSTALL_DIR$";
	public static final String TCR_COMPONENT_BIN_PATH = "$TCR_COMPONENT_BIN_PATH$";
	
	public static final String TIP_USER_NAME = "$tip.user.name$";
	public static final String TIP_USER_PASS = "$tip.user.pass$";
	
	public static final String DEFAULT_DISPATCHER_NAME = "/configuration/dispatcher[@name='http://localhost:8500/p2pd']";
	
	public static final String DEFAULT_TIP_USER = "tipadmin";
	public static final String DEFAULT_DB_USER_NAME = "itmuser"; 
	public static final String DEFAULT_DB_USER_PASS = ""; 
	
	/**
	 * Same value as DB2_DB_TYPE, so the default type selects DEFAULT_DB2_JDBC_URL in
	 * InputValidator.
	 */
	public static final String DEFAULT_DB_TYPE = "DB2";
	public static final String DEFAULT_DB_NAME = "IBMDB";
	
	/**
	 * Placeholder templates; InputValidator.validateJDBCURL rejects a URL equal to the one for its
	 * type, ignoring case, so the <host>, <port> and database parts must be replaced.
	 */
	public static final String DEFAULT_DB2_JDBC_URL = "jdbc:db2://<host>:<port>/<database_name>";
	public static final String DEFAULT_DB2_JDBC_DRIVER = "";
	public static final String DEFAULT_DB2_JDBC_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
	
	public static final String DEFAULT_ORACLE_JDBC_URL = "jdbc:oracle:thin:@<host>:<port>:<database>";
	public static final String DEFAULT_ORACLE_JDBC_DRIVER = "";
	public static final String DEFAULT_ORACLE_JDBC_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
	
	public static final String DEFAULT_MSSQL_JDBC_URL = "jdbc:sqlserver://<host>:<port>;databasename=<database>";
	public static final String DEFAULT_MSSQL_JDBC_DRIVER = "";
	public static final String DEFAULT_MSSQL_JDBC_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	
	/**
	 * Type keys matched case-insensitively when InputValidator picks a URL template; ODBC has no
	 * template of its own.
	 */
	public static final String DB2_DB_TYPE = "DB2";
	public static final String ORACLE_DB_TYPE = "ORACLE";
	public static final String MSSQL_DB_TYPE = "MSSQL";
	public static final String ODBC_DB_TYPE = "ODBC";
	
	public static final String ON_ACTION = "panel.action";	
	public static final String SCRIPTS_QUANTITY = "scripts.quantity";
	public static final String SCRIPTS_CURRENT = "scripts.current";
	public static final String SCRIPT_NEXT_ACTION = "script.next";
	public static final String SCRIPT_PREV_ACTION = "script.prev";
	
	public static final String BIRT_PREV_ACTION = "birt.prev";		
	public static final String BIRT_NEXT_ACTION = "birt.next";	
	public static final String BIRT_DS_QUANTITY = "birt.ds.quantity";
	public static final String BIRT_DS_CURRENT = "birt.ds.current";
	
	public static final String COGNOS_PREV_ACTION = "cognos.prev";		
	public static final String COGNOS_NEXT_ACTION = "cognos.next";	
	public static final String COGNOS_DS_QUANTITY = "cognos.ds.quantity";
	public static final String COGNOS_DS_CURRENT = "cognos.ds.current";
	
	/**
	 * Per-item templates: String.format(SCRIPT_JDBC_URL, 2) gives "rs.2.jdbc.url", so each item
	 * gets its own set of keys; the BIRT_DS_* and COGNOS_DS_* groups below follow the same pattern
	 * with their own prefixes.
	 */
	public static final String SCRIPT_SKIP = "rs.%s.skip";
	public static final String SCRIPT_USER_NAME = "rs.%s.user.name";
	public static final String SCRIPT_USER_PASS = "rs.%s.user.pass";
	public static final String SCRIPT_DB_TYPE = "rs.%s.db.type";
	public static final String SCRIPT_JDBC_URL = "rs.%s.jdbc.url";
	public static final String SCRIPT_JDBC_DRIVER = "rs.%s.jdbc.driver";
	public static final String SCRIPT_JDBC_DRIVER_CLASS = "rs.%s.jdbc.driver.class";
	
	public static final String BIRT_DS_SKIP = "birt.ds.%s.skip";
	public static final String BIRT_DS_NAME = "birt.ds.%s.name";
	public static final String BIRT_DS_USER_NAME = "birt.ds.%s.db.user.name";
	public static final String BIRT_DS_USER_PASS = "birt.ds.%s.db.user.pass";
	public static final String BIRT_DS_TYPE = "birt.ds.%s.db.type";
	public static final String BIRT_DS_JDBC_URL = "birt.ds.%s.jdbc.url";
	public static final String BIRT_DS_JDBC_DRIVER_PATHS = "birt.ds.%s.jdbc.driver";
	public static final String BIRT_DS_JDBC_DRIVER_CLASS_NAME = "birt.ds.%s.jdbc.driver.class";
	
	public static final String COGNOS_DS_SKIP = "cognos.ds.%s.skip";
	public static final String COGNOS_DS_NAME = "cognos.ds.%s.name";
	public static final String COGNOS_DS_DB_USER_PASS = "cognos.ds.%s.db.user.pass";
	public static final String COGNOS_DS_DB_USER_NAME = "cognos.ds.%s.db.user.name";
	public static final String COGNOS_DS_DB_NAME = "cognos.ds.%s.db.name";
	public static final String COGNOS_DS_DB_TYPE = "cognos.ds.%s.db.type";
	
	public static final String OUTPUT = "OUTPUT";
	public static final String ERROR = "ERROR";
	
	public static final String OUTPUT_SOURCE_ANT = "ANT";
	public static final String OUTPUT_SOURCE_CMD = "CMD";
	
	/**
	 * String.format(ANT_LAUNCHER, "1") gives "ant1.launcher".
	 */
	public static final String ANT_LAUNCHER = "ant%s.launcher";
	/**
	 * The separator is taken from the running platform when the class loads, so formatting with
	 * "dir" and ANT_BUILDFILE gives "dir/build.xml" on Unix and "dir\build.xml" on Windows.
	 */
	public static final String ANT_PATH = "%s" + File.separator + "%s";
	
	// format: { <FEATURE_NAME>, <DISPLAYED_NAME>}
	public static final String[][] TRCMD_ANT_RUNNERS = new String[][]{
		{"TCRRunDBScripts","$L{ReportInstaller.TCRPostInstallSummaryPanel.TCRRunDBScripts}"},
		{"InstallReportsAction","$L{ReportInstaller.TCRPostInstallSummaryPanel.InstallReportsAction}"},
		{"CognosDataSource","$L{ReportInstaller.TCRPostInstallSummaryPanel.CognosDataSource}"},
		{"TCRModifyBirtDataSource","$L{ReportInstaller.TCRPostInstallSummaryPanel.TCRModifyBirtDataSource}"}
	};
	
	/**
	 * Plain-text labels; three of these constant names also appear as feature names in
	 * TRCMD_ANT_RUNNERS.
	 */
	public static final String TCRRunDBScripts = "Database scripts";
	public static final String TCRModifyBirtDataSource = "Create BIRT data source";
	public static final String InstallReportsAction = "Install reports";
	public static final String TCRCopyDriversAction = "Copy JDBC drivers";
	public static final String TCRCreateCognosDataSources = "Create Cognos data source";

	
	public static final String EXEC_RESULT_MARKER = "EXEC_RESULT";
	
	/**
	 * Every code in this array and in the three constants below begins with TCR_OUT_PREFIX.
	 */
	public static final String[] TCR_CLI_INSTALL_SUCCESS_CODES = new String[]{"CTGTRQ094I","CTGTRQ095I",
		"CTGTRQ092I", "CTGTRQ088I", "CTGTRQ113I", "CTGTRQ098I"};
	

	public static final String TCR_NO_DISPATCHER_CODE="CTGTRQ106E";
	public static final String TCR_INCORRECT_LOGIN_CODE = "CTGTRI152E";
	public static final String TCR_CANNOT_COMMUNICATE = "CTGTRI157E";
	public static final String TCR_OUT_PREFIX = "CTGTR";
	
	/**
	 * Exit code passed to abortInstallation by CustomError.generateErrorMessage in silent mode.
	 */
	public static final int RC_INSTALL_FAILED = -1;
	public static final int RC_INSTALL_SUCCESS = 0;
	

	
	public static final boolean isConsoleMode(VariableAccess va){
		
		// substitute must return non-null here or equalsIgnoreCase throws; a value other than
		// SILENT or CONSOLE makes both checks false.
		return (va.substitute(ReportUtils.VAR_INSTALLER_UI).equalsIgnoreCase(ReportUtils.MODE_CONSOLE) ? true : false);
	}
	
	public static final boolean isSilentMode(VariableAccess va){
		
		return (va.substitute(ReportUtils.VAR_INSTALLER_UI).equalsIgnoreCase(ReportUtils.MODE_SILENT) ? true : false);
	}
	
	/**
	 * Each constant stores its own name as its purpose string, so getPurpose() returns the same
	 * text as name(), for example "CHECK_LOGON" for CHECK_LOGON.
	 */
	public enum TrcmdPurpose{
		INSTALL_CONFIG("INSTALL_CONFIG"),
		CHECK_VERSION("CHECK_VERSION"),
		CHECK_DISPATCHER("CHECK_DISPATCHER"),
		CHECK_LOGON("CHECK_LOGON");
		
		private String purpose;

		private TrcmdPurpose(String purpose) {
			this.purpose = purpose;
		}
		
		public String getPurpose(){
			return this.purpose;
		}
		
	}
}
