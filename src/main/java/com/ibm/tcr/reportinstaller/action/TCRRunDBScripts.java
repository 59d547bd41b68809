package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.CommandRunner;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Custom action used to run DB scripts needed for proper functioning of Reports
 * inside TCR.
 * 
 */
public class TCRRunDBScripts extends CustomCodeAction {

	public static final String COPYRIGHT = "Examplesoft Confidential\n" + 
	"OCO Source Materials\n" + 
	"xxxx-xxx\n" + 
	"(C) Copyright Examplesoft Corporation 2011.  All rights reserved.\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" + 
	"deposited with the U.S. Copyright Office.\n\n";
	
	/**
	 * String used with replace method to construct name of the installer install
	 * file.
	 */
	private static final String TMPL_INSTALL_PROPERTIES = "%s" + File.separator
			+ "install.properties";

	/** Logger class name to be used in logged messages. */

	private String className = this.getClass().getName();

	/** ID of the action, unique for the wizard. */
	private static final String actionID = ReportUtils.TRCMD_ANT_RUNNERS[0][0];

	/** Name of installer install file. */
	private String instFileName;
	
	private boolean isNonFatalError = false;
	
	/** Property file holding the password of the script being run; deleted once it has run. */
	private File userPwdFile;
	

	/**
	 * Returns status message displayed on progress panel during installing
	 * report installation.
	 */

	public String getInstallStatusMessage() {
		return installerProxy
				.substitute("$L{ReportInstaller.TCRRunDBScripts.RunningDBScripts}");
	}

	/**
	 * Run selected DB scripts needed for properly functioning of
	 * reports inside TCR suite.
	 */
	@Override
	public void install ( InstallerProxy proxy ) throws InstallException
	{
		
		String methodName = "install";
		Logger.logEnter ( this.className, methodName, "" );
		
		boolean infoMessageLogged = false;
		
		// Utils.getDBScripts may return null or an empty array; both cases only log and leave the
		// action successful.
		String [] dbFiles = Utils.getDBScripts(proxy);
		
		if (dbFiles != null)
		{	 
			
			if ( dbFiles.length > 0 )
			{	
				for (String scriptName : dbFiles) {
					
					// Each script can be skipped through its own installer variable, e.g. script
					// "abc" is checked via "$rs.abc.skip$", compared case-insensitively with
					// "true".
					String curScriptSkipMechVar = String.format ( "rs.%s.skip", scriptName );
					if(proxy.substitute("$"+curScriptSkipMechVar+"$").equalsIgnoreCase("true"))
					{
						String logMessage = "Database script :"
								   + scriptName+" was chosen not to be executed. "
								   + "Skipped execution of this script.";
						Logger.logTraceInfo(this.className, methodName, logMessage);
					}
					else
					{
						// This information message has to be logged in first iteration of loop and only once.
						if ( !infoMessageLogged )
						{
							String logMessage = this.installerProxy.substitute("$L{ReportInstaller.TCRRunDBScripts.RunningDBScripts}");
							Logger.logInfo ( proxy, this.className, methodName, 
									logMessage );
							infoMessageLogged = true; 
						}
						
						// The install.properties file must hold the connection properties before
						// the ANT script starts, so a write failure aborts the whole action with a
						// fatal error.
						if (!writePropertiesToFile(scriptName))
						{
							Logger.logTraceError(this.className, methodName, 
							"Could not write properties to file, no script will be launched.");
							FatalInstallException e = new FatalInstallException("Could not write properties to file, no script will be launched.");
							Logger.logException(e);
							throw e;
						}
						// Failures while launching a script only set isNonFatalError, so the
						// remaining scripts still run and the error surfaces after the loop.
						launchDBScript(scriptName);
					}	
				}
				
				// Errors of single scripts are reported without aborting the installation.
				if (isNonFatalError)
					throw new NonfatalInstallException("Error occured during running DB scripts action.");					
			}	
			else
			{
				String logMessage = "There is no DB script to install. Array " +
						"with DB scripts names has zero size.";
				Logger.logTraceInfo(this.className, methodName, logMessage);
			}
		}
		else
		{
			String logMessage = "There is no DB script to install.";
			Logger.logTraceInfo(this.className, methodName, logMessage);
		}
		
		Logger.logExit(this.className, methodName, "");
		
	} // install						

	/**
	 * Launches the ANT script for the given DB script.
	 * 
	 * @param dbScript
	 *            name of the DB script to be run
	 */
	private void launchDBScript(String dbScript) {

		String methodName = "launchDBScript";

		Logger.logEnter(className, methodName, "");

		// The ANT launcher is run from its own directory, so only its file name goes into the
		// command and its parent becomes the working directory.
		String antLocation = Utils.getAntLocation(this.installerProxy);
		File antFile = new File(antLocation);
		String[] command = null;
		
		command = prepareRunScriptCommand(dbScript, antFile.getName());	
		
		if (command == null) {
			isNonFatalError = true;
			Logger.logExit(className, methodName, "");
			return;
		}
		
		// for log purposes
		String sCommand = "";
		for (String s : command)
			sCommand += s + " ";
		
		Logger.logTraceInfo(className, methodName, "Executing command : " +
				Utils.hideSecureContent(sCommand));
		
		try {
			int commandExitCode = CommandRunner.runANTCommand(
					this.installerProxy, command, antFile.getParent(), actionID, dbScript);
			
			if (commandExitCode != 0)
			{				
				// Indicates at least one error occurred while running DB scripts
				isNonFatalError = true;
				
				String logMessage = "Data script :" + dbScript +
						" could not be run. Exit code of the " +
						"command is " + commandExitCode;

				Logger.logTraceError(this.className, methodName, logMessage);
			
			}
			else
			{
				// Updating value of action status to "SUCCESS".
				Utils.setActionStatus ( this.installerProxy, actionID, 
						dbScript, "SUCCESS", " ");
			}
			
			
		} catch (Exception e) {
			Logger.logException (e);
			// mark at least one error occurred during running DB
			isNonFatalError = true;
		} finally {
			userPwdFile.delete();
		}

		Logger.logExit(className, methodName, "");
	}

	/**
	 * Returns array of strings with parameters for command line which has to be
	 * executed to run ANT script.
	 * 
	 * @param dbScript
	 *            name of the DB script
	 * @param antFileName
	 *            file name of the ANT launcher
	 * 
	 * @return string array with parameters for command line
	 */
	private String[] prepareRunScriptCommand(String dbScript,
			String antFileName) {

		String methodName = "prepareRunScriptCommand";

		Logger.logEnter(className, methodName, "");

		ArrayList<String> listWithParams = new ArrayList<String>();

		String[] shellArray = Utils.obtainShellCmd(this.installerProxy);

		if (shellArray.length == 0) {

			Logger.logTraceError(className, methodName,
					"Couldn't obtain system command.");

			Utils.setActionStatus(this.installerProxy, actionID, dbScript,
					"FAILED",
					"Couldn't launch data script, see more information in logs.");

			return null;
		}

		String buildFileName = String.format("%s.build.file", dbScript);

		// The build file comes from the installer variable "<script>.build.file"; unlike the other
		// variables this one has no "rs." prefix.
		buildFileName = this.installerProxy.substitute("$" + buildFileName + "$");

		String shellParameter = "-buildfile";
		
		// Command order is: shell command parts, launcher name, -buildfile, build file, script
		// name (the ANT target) and the property file that holds the password.
		listWithParams.addAll(Arrays.asList(shellArray));

		String userPwd = String.format("rs.%s.user.pass", dbScript);

		String userPwdValue = this.installerProxy.substitute("$" + userPwd + "$");

		// The password is not written into install.properties with the other connection
		// properties, but into a file of its own that only this user can read, so that it does
		// not show in the process list either.
		try {
			userPwdFile = Utils.createPropertyFile(userPwd, userPwdValue);
		} catch (IOException e) {
			Logger.logException(e);
			Utils.setActionStatus(this.installerProxy, actionID, dbScript, "FAILED",
					"Couldn't launch data script, see more information in logs.");
			return null;
		}

		String[] argTab = { antFileName, shellParameter, buildFileName,
				dbScript, "-propertyfile", userPwdFile.getPath() };

		for (String tmpArg : argTab) {

			listWithParams.add(tmpArg);

		}
		Logger.logExit(className, methodName, "");

		return listWithParams.toArray(new String[listWithParams.size()]);

	}

	/**
	 * Responsible for storing installation properties in install file.
	 * 
	 * @param dbScript
	 *            name of the DB script associated with report
	 */
	private boolean writePropertiesToFile(String dbScript) 
	throws InstallException
	{
		boolean retCode = true;
		
		String methodName = "writePropertiesToFile";

		Logger.logEnter(this.className, methodName, "");

		// instFileName is stored in a field because storeProperties writes to it; it must be set
		// before storeProperties is called.
		this.instFileName = getInstallFilePath(dbScript);
		
		if (this.instFileName != null)
		{
		
			Properties props = loadProperties(this.instFileName);
		
			if (props != null)
			{
				// putAll overwrites existing keys, so the installer variables always win over
				// values already in the file.
				props.putAll(getScriptProps(dbScript));
		
				storeProperties(props);
			}
			else
			{
				Logger.logTraceError(this.className, methodName, 
						"Couldn't load properties from :" + this.instFileName);
				retCode = false;
			}
		}
		else
		{
			Logger.logTraceError(this.className, methodName, 
					"Couldn't obtain install.properties file location.");
			retCode = false;
		}
			
		Logger.logExit(this.className, methodName, "result: " + retCode);

		return retCode;

	}

	/**
	 * Responsible for storing installation properties in install file.
	 * 
	 * @param props
	 *            installation properties to be stored
	 * @throws FatalInstallException
	 *             If there are any problems to store properties in install
	 *             file.
	 */
	private void storeProperties(Properties props) throws FatalInstallException {

		String methodName = "storeProperties";
		Logger.logEnter(this.className, methodName, "");

		FileOutputStream fos = null;
		
		try {				
				
			// Rewrites the whole file; the Properties passed in must already hold the file's
			// previous contents or they are lost.
			fos = new FileOutputStream ( new File (this.instFileName) );
			
			props.store(fos, "INSTALLATION CUSTOM PROPERTIES");
		} catch (FileNotFoundException e) {
			
			Logger.logTraceError(this.className, methodName,
					"file does not exist: " + this.instFileName);
			
			Logger.logException (e);
			throw new FatalInstallException ("File [" + this.instFileName + "]" +
					"does not exist");
			
		} catch (IOException e) {
			
			Logger.logTraceError(this.className, methodName,
					"couldn't store properties to file: " + this.instFileName);
			
			Logger.logException (e);
			throw new FatalInstallException ("Could not store properties to file: " + this.instFileName);
			
		} finally {
			try
			{
				if (fos != null)
					fos.close();
			} 
			catch (IOException e)
			{
				Logger.logException (e);
				throw new FatalInstallException ("File [" + this.instFileName + "] cannot be " +
						"closed after storing properties.");
			}
		}

		Logger.logExit(this.className, methodName, "");
	}

	/**
	 * Returns the DB connection properties of the given DB script, read from
	 * installer variables.
	 * 
	 * @param dbScript
	 *            name of the DB script to retrieve installation
	 *            properties for
	 * 
	 * @return properties of the DB script
	 */
	private Properties getScriptProps(String dbScript) {

		String methodName = "getScriptProps";

		Logger.logEnter(this.className, methodName, "");

		// Keys follow "rs.<script>.<name>", e.g. "rs.abc.jdbc.url", and the same key is used to
		// look up the installer variable.
		Properties props = new Properties();

		String dbTypeStr = String.format("rs.%s.db.type", dbScript);

		String dbTypeValue = this.installerProxy.substitute("$" + dbTypeStr + "$");
		
		props.put(dbTypeStr, dbTypeValue);

		String jdbcUrlStr = String.format("rs.%s.jdbc.url", dbScript);

		String jdbcUrlValue = this.installerProxy.substitute("$" + jdbcUrlStr + "$");
		
		props.put(jdbcUrlStr, jdbcUrlValue);

		String jdbcDriverStr = String.format("rs.%s.jdbc.driver", dbScript);

		String jdbcDriverValue = this.installerProxy.substitute("$" + jdbcDriverStr + "$");
		
		// The driver path may list several entries separated by ";"; the separator is adapted for
		// the current platform.
		jdbcDriverValue = getJDBCDriverPathWithCorrectPathSeparator(jdbcDriverValue);
		
		props.put(jdbcDriverStr, jdbcDriverValue);

		String jdbcDrvClasStr = String
				.format("rs.%s.jdbc.driver.class", dbScript);

		String jdbcDrvClasValue = this.installerProxy.substitute("$" + jdbcDrvClasStr + "$");
		
		props.put(jdbcDrvClasStr, jdbcDrvClasValue);

		String userNameStr = String.format("rs.%s.user.name", dbScript);

		String userNameValue = this.installerProxy.substitute("$" + userNameStr + "$");
		
		props.put(userNameStr, userNameValue);

		Logger.logExit(this.className, methodName, "");

		return props;
	}

	/**
	 * Returns name of installation file for report represented by given report
	 * ID.
	 * 
	 * @param dbScript
	 *            name of the DB script to retrieve info about
	 *            installation file location
	 * 
	 * @return path to installation file
	 */
	private String getInstallFilePath(String dbScript) {
		String methodName = "getInstallFilePath";

		Logger.logEnter(this.className, methodName, "");

		String repLoc = Utils.obtainRepLocation(dbScript, this.installerProxy);

		String propFilePath = null;

		if (repLoc != null) {
			// For a report location "/opt/r" this gives "/opt/r/install.properties" on Unix-like
			// systems.
			propFilePath = String.format(TMPL_INSTALL_PROPERTIES, repLoc);

			Logger.logTraceInfo(this.className, methodName,
					"Location of property file: " + propFilePath);
		}

		Logger.logExit(this.className, methodName, "result: " + propFilePath);

		return propFilePath;

	}

	/**
	 * Load properties from file with given name.
	 * 
	 * @param fileName
	 *            name of file containing properties
	 * @return loaded properties, or null if they could not be loaded
	 * @throws FatalInstallException
	 *             If the properties file cannot be closed
	 */
	private Properties loadProperties(String fileName)
			throws FatalInstallException {
		String methodName = "loadProperties";

		Logger.logEnter(this.className, methodName,
				"loading properties file: " + fileName);

		Properties properties = new Properties();

		FileInputStream fin = null;

		try {
			fin = new FileInputStream ( new File (fileName) );
			
			properties.load(fin);
		} catch (FileNotFoundException e) {
			
			Logger.logTraceError(this.className, methodName,
					"file does not exist: " + fileName);
			
			Logger.logException (e);
			
			// Load failures yield null rather than an exception so the caller can log and return
			// false; only a failed close is fatal.
			properties = null;
		} catch (IOException e) {
			
			Logger.logTraceError(this.className, methodName,
					"couldn't load properties from file: " + fileName);
			
			Logger.logException (e);

			properties = null;
		} finally {

			try {
				if (fin != null)
					fin.close();
			} catch (IOException e) {
				Logger.logException (e);
				// The message names instFileName, which at this point has been set to the same
				// path as fileName by writePropertiesToFile.
				throw new FatalInstallException("File [" + this.instFileName + "] cannot be " +
						"closed after loading properties.");
			}
		}

		Logger.logExit(this.className, methodName, "");

		return properties;
	}
	
	/**
	 * @return String which represents message for uninstaller UI window.
	 */
	public String getUninstallStatusMessage ()
	{
		return null;
	}
	
	/**
	 * Uninstallation doesn't do anything at all. 
	 */
	public void uninstall ( UninstallerProxy proxy ) throws InstallException
	{
		// NOP		
	}
	
	
	/** Replace ";" with ":" if we are NOT on windows */
	private String getJDBCDriverPathWithCorrectPathSeparator(String jdbcDriverPath) {
	
		if (!Utils.isWindows()){
			// On non-Windows systems ";" becomes ":", e.g. "a.jar;b.jar" becomes "a.jar:b.jar".
			jdbcDriverPath = jdbcDriverPath.replace(';',':');	
		}
			
		return jdbcDriverPath;
	}
	
	@Override
	/**
	 * returns an estimate of the action's run time (in ms)
	 */
	public long getEstimatedTimeToInstall(InstallerProxy proxy) {
		return 1000;
	}
	
} // TCRRunDBScripts
