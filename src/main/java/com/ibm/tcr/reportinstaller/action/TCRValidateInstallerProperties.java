package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Validates whether given properties needed for proper installation of Report
 * Installer are obtained and set properly.
 * 
 */
public class TCRValidateInstallerProperties extends CustomCodeAction {

	public static final String COPYRIGHT = "Examplesoft Confidential\n" + 
	"OCO Source Materials\n" + 
	"xxxx-xxx\n" + 
	"(C) Copyright Examplesoft Corporation 2011.  All rights reserved.\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" + 
	"deposited with the U.S. Copyright Office.\n\n";
	
	/** Logger class name to be used in logged messages. */
	private final String className = this.getClass().getName();

	/**
	 * Table with names of Installer propeties to be validate against NULL or
	 * empty string values.
	 */
	private static final String[] installerProperties = { "$windows.tcr.command.cmd$",
			"$cmd.windows$", "$cmd.unix$", "$tcr.suppversions$",
			"$tcr.checkdispatcher$", "$version.command$",
			"$ant.unix.launcher$", "$ant.windows.launcher$",
			"$tcr.driver.directory$" };

	/**
	 * @return String which represents message for installer UI window.
	 */
	public String getInstallStatusMessage() {
		return className;
	}

	/**
	 * Validates whether given properties needed for proper installation of
	 * Report Installer are obtained and set properly.
	 */
	public void install(InstallerProxy proxy) throws InstallException
	{
		
		String methodName = "install";

		Logger.logEnter(this.className, methodName, "");
		
		// Resets error messages for failed properties.
		CustomError.resetErrorMessages (this.installerProxy);

		String propVal = null;

		// All properties are checked before stopping, so one error message is generated for each
		// missing variable.
		for (String prop : installerProperties) {
			
			propVal = this.installerProxy.substitute ( prop );
			Logger.traceOut ( "validate variable: " + prop + "; value: " + propVal  );

			// If the value is missing, an error message is generated.
			if (propVal == null || propVal.length() == 0) {
				
				String logMessage = "variable [ " + prop +
					" ] is not set, installation cannot be continued.";
				
				Logger.logTraceError (this.className, methodName, logMessage);
				
				// Property name without the surrounding "$" characters.
				String[] param = { prop.substring(1, prop.length() - 1) };
				
				CustomError.generateErrorMessage (
						this.installerProxy, 
						"ReportInstaller.TCRValidateInstallerProperties.InvalidProperty.title",
						"ReportInstaller.TCRValidateInstallerProperties.InvalidProperty.msg", 
						param );
			}
		}
		
		// In silent mode the installation is aborted when no report set
		// has been selected.
		if (Utils.isSilent(proxy))
		{
			String selectedFeatList = proxy.substitute("$SELECTED_FEATURES_LIST$");
			
			if (selectedFeatList == null || selectedFeatList.length() == 0)
			{
				String logMessage = "There is no report set selected for installation.";
				Logger.logTraceError(this.className, methodName, logMessage);
						
				String banner = "$L{ReportInstaller.TCRValidateInstallerProperties.NoReportsForInstallation}";						
				banner = proxy.substitute(banner);				
				Logger.logError(proxy, this.className, methodName, banner);
				proxy.abortInstallation(ReportUtils.RC_INSTALL_FAILED);
			}						
		}
		
		Logger.logExit(this.className, methodName, "");
	}

	/**
	 * @return String which represents message for uninstaller UI window.
	 */
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * Uninstallation doesn't do anything at all.
	 */
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		// NOP
	}
}
