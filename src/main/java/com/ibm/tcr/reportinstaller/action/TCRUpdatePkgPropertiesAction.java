package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.log.Logger;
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
import java.util.Properties;

/**
 * Custom action used to update properties used during installation of reports.
 * Property file for each report is updated.
 * 
 */
public class TCRUpdatePkgPropertiesAction extends CustomCodeAction
{

	public static final String COPYRIGHT = "Examplesoft Confidential\n" + 
	"OCO Source Materials\n" + 
	"xxxx-xxx\n" + 
	"(C) Copyright Examplesoft Corporation 2011.  All rights reserved.\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" + 
	"deposited with the U.S. Copyright Office.\n\n";
	
	/** File name of installer install file. */
	private static final String INST_PROP_FILE_NAME =
		"%s" + File.separator + "install.properties"; 
	
	/** Logger class name to be used in logged messages. */
	private String className = this.getClass ().getCanonicalName ();

	/** Name of report installer install file. */
	private String instPropFileName;
	
	/** Location of the currently processed report. */
	private String repLocation;
	
	private boolean isNonFatalError = false;
	
	/**
	 * @return String which represents message for installer UI window.
	 */
	public String getInstallStatusMessage ()
	{
		return installerProxy.substitute("$L{ReportProperties.TCRUpdatePkgPropertiesAction.UpdtRepPropFiles}");
	}
	
	/**
	 * @return String which represents message for uninstaller UI window.
	 */
	public String getUninstallStatusMessage ()
	{
		return null;
	}
	
	/**
	 * Update properties used during installation of reports (trcmd path and
	 * TIP user name).
	 */
	public void install ( InstallerProxy proxy ) throws InstallException
	{

		String methodName = "install";
		Logger.logEnter ( this.className, methodName, "" );

		// Obtaining message to be displayed as install status and also to
		// logged.
		String message = installerProxy.substitute(
				"$L{ReportInstaller.TCRUpdatePkgPropertiesAction.UpdtRepPropFiles}" );

		Logger.logInfo ( proxy, this.className, methodName, message );

		// Each selected report gets the same trcmd path and TIP user name merged into its own
		// install.properties.
		String [] selectReports = Utils.getSelectedReports(proxy);
		
		for ( String reportInfo : selectReports )
		{	
			// On a read failure loadProperties returns an empty Properties, so the size check
			// skips the store; an existing but empty file is skipped too.
			Properties pkgProps = loadProperties ( reportInfo );
	
			if ( pkgProps.size() != 0 ) 
			{
				pkgProps.putAll (createCustomProperties());				
				// storeProperties writes to instPropFileName, which loadProperties set for the
				// same report; the load must come first.
				this.storeProperties ( pkgProps );
			}

		}
		
		// Read and write errors of single reports are collected and reported once all reports have
		// been processed.
		if ( isNonFatalError )
			throw new NonfatalInstallException ("Error occured during updating package properties action.");				

		Logger.logExit ( this.className, methodName, "" );

	} // install

	/**
	 * Store properties in install file of report.
	 * 
	 * @param props
	 *            properties to be stored
	 * @throws InstallException
	 *             If the output stream cannot be closed
	 */
	private void storeProperties ( Properties props )
			throws InstallException
	{
		String methodName = "storeProperties";
		Logger.logEnter ( this.className, methodName, "" );

		FileOutputStream fos = null;

		try {							
			
			fos = new FileOutputStream ( new File (this.instPropFileName) );
			props.store ( fos, "INSTALLATION CUSTOM PROPERTIES" );
			
		} catch ( FileNotFoundException e ) {
			
			Logger.logTraceError ( this.className, methodName,
					"file does not exist: " + this.instPropFileName );

			Logger.logException (e);
			
			isNonFatalError = true;
		} catch ( IOException e ) {
			
			Logger.logTraceError ( this.className, methodName,
					"couldn't load properties from file: " + this.instPropFileName );

			Logger.logException (e);
			isNonFatalError = true;
		} finally {
			
			try {
				if ( fos != null )
					fos.close();				
			} catch ( IOException e ) {
				Logger.logException (e);
				isNonFatalError = true;
				throw new FatalInstallException ( "Output stream for install.properties file couldn't be close." );
			}
		}

		Logger.logExit ( this.className, methodName, "" );
		
	} // storeProperties

	/**
	 * Returns new properties which will be added to properties file during
	 * installation of report.
	 * 
	 * @return created properties
	 */
	private Properties createCustomProperties ()
	{
		
		String methodName = "createCustomProperties";
		Logger.logEnter ( this.className, methodName, "" );
		
		Properties props = new Properties ();
		
		String path = this.installerProxy.substitute(  
				"$TCR_COMPONENT_BIN_PATH$");
		
		String userName = this.installerProxy.substitute(  
				"$tip.user.name$");
		
		// trcmd.path is only added when the substitution returns non-null; tip.user.name is always
		// added.
		if ( path != null )
			props.put("trcmd.path", path );
		
		props.put("tip.user.name", userName );
		
		Logger.logExit ( this.className, methodName, "" );
		
		return props;
	}

	/**
	 * Returns properties (including interesting for report installer
	 * properties) for report having name equal to given name.
	 * 
	 * @param reportID
	 *            name of the report
	 * 
	 * @return properties retrieved from appropriate property file
	 */
	private Properties loadProperties ( String reportID )
			throws InstallException
	{
		String methodName = "loadProperties";
		Logger.logEnter ( this.className, methodName, "" );

		Properties properties = new Properties ();

		// Sets repLocation and instPropFileName as a side effect, and storeProperties depends on
		// them.
		this.repLocation = Utils.obtainRepLocation(reportID, this.installerProxy );

		FileInputStream fis = null;

		try
		{	
			this.instPropFileName = String.format ( INST_PROP_FILE_NAME, this.repLocation );
			
			fis = new FileInputStream( new File (this.instPropFileName) );						
			
			properties.load ( fis );
			
		} catch ( FileNotFoundException e ) {
			
			Logger.logTraceError ( this.className, methodName,
					"file does not exist: " + this.instPropFileName );

			Logger.logException (e);
			isNonFatalError = true;
		} catch ( IOException e ) {
			
			Logger.logTraceError ( this.className, methodName,
					"couldn't load properties from file: " + this.instPropFileName );

			Logger.logException (e);
			
			isNonFatalError = true;
		} finally {

			try {
				if ( fis != null )
					fis.close();
			} catch ( IOException e ) {
				Logger.logException (e);
				isNonFatalError = true;
				throw new FatalInstallException ( "Couldn't close stream for install.properties file." );
			}
		}
		
		Logger.logExit ( this.className, methodName, "" );

		return properties;
	} // loadProperties

	
	/**
	 * Uninstallation doesn't do anything at all. 
	 */
	public void uninstall ( UninstallerProxy proxy ) throws InstallException
	{
		// NOP		
	}
	
	@Override
	/**
	 * returns an estimate of the action's run time (in ms)
	 */
	public long getEstimatedTimeToInstall(InstallerProxy proxy) {
		return 1000;
	}

} // TCRUpdatePkgPropertiesAction
