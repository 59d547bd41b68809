/*
 * Validates the user name stored in $tip.user.name$. In console mode the value arrives enclosed in
 * quotes, which are stripped by dropping its first and last characters. An empty result produces
 * an input error message and resets the variable to tipadmin; otherwise the stripped name is
 * written back.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class TCRCheckTCRUserName extends CustomCodeAction {
	private String className = this.getClass().getName();

	public String getInstallStatusMessage() {
		return className;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		final String methodName = "install";
		Logger.logEnter(className, methodName, "");
		CustomError.resetErrorMessages(ip);

		final String tipUser = ip.substitute("$tip.user.name$");
		String userName = null;
	
		// Console input must have at least two characters; with length 1, substring(1, 0) throws
		// StringIndexOutOfBoundsException.
		if(ReportUtils.isConsoleMode(ip)){
			// The name is enclosed into quotes
			userName = tipUser.substring(1, tipUser.length() - 1);
		}else{
			userName = tipUser;
		}

		// Entering verifications
		if(InputValidator.isEmptyParameter(userName))
		{
			CustomError.generateErrorMessage(ip, "ReportInstaller.InputValidator.title", "ReportInstaller.TCRCheckTCRUserName.InvTipUsrName", null);			
			// The default name is restored, and the method returns without logging the exit,
			// leaving the error message for the installer to show.
			ip.setVariable("$tip.user.name$", "tipadmin");
			return;
		}
		
		//Store the name without the enclosing quotes
		ip.setVariable("$tip.user.name$", userName);
				
		Logger.logExit(className, methodName, "");
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}	
}
