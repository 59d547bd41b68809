/*
 * Points the installer's log destination at the user's home directory: install reads
 * $prop.user.home$, traces it along with the $LMF_CMVC_LEVEL$ build value, and stores it in
 * $INSTALL_LOG_DESTINATION$, while uninstall does nothing.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class LogInitialization extends CustomCodeAction {
	private String className = this.getClass().getName();	
	
	public String getInstallStatusMessage() {
		// The install status message is this class's fully qualified name, held in className.
		return className;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		final String methodName = "install";
		
		Logger.logEnter(className, methodName, "");
		String installLogDestination = ip.substitute("$prop.user.home$");
		
		//The installation log goes to the user's home directory
		String buildID = ip.substitute("$LMF_CMVC_LEVEL$");
		Logger.logTraceInfo(className, methodName, "Build Id: " + buildID);
		Logger.logTraceInfo(className, methodName, "Setting installation log directory: " + installLogDestination);
		// No check is made that the path exists or is writable; the value is stored exactly as
		// substitute returned it.
		ip.setVariable("$INSTALL_LOG_DESTINATION$", installLogDestination);
		
		Logger.logExit(className, methodName, "");
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}
}
