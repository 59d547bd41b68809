/*
 * Checks through the TCR command line whether a Cognos dispatcher can be reached. install resolves
 * the trcmd path and the shell command, fills the $tcr.checkdispatcher$ template, and verifies
 * that $USER_INSTALL_DIR$ and its bin subdirectory exist. It then publishes the bin path as
 * $TCR_COMPONENT_BIN_PATH$, runs the command from bin, and inspects $TCR_DISPATCHER_PRESENT$
 * afterwards. Only a missing trcmd path throws; every other failure is reported through a
 * CustomError message keyed by $INSTALLER_UI$, and the method returns normally.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.CommandRunner;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Action to check cognos dispatcher
 * 
 */
public class TCRCheckCognosDispatcher extends CustomCodeAction{
	private String className = this.getClass().getName();

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {
		final String methodName = "install";
		Logger.logEnter(className, methodName, "");
		// Error messages are reset first, so any message generated below comes from this run.
		CustomError.resetErrorMessages(ip);

		final String command = Utils.obtainTCRCmd(ip);
		
		// An empty trcmd path is the only case that aborts with a fatal exception; the directory
		// and dispatcher failures below raise messages and return instead.
		if(command.length() == 0) 
		{
			FatalInstallException f = new FatalInstallException("Cannot read shell command for TCR CLI\nTCR trcmd: " + command);
			Logger.logException(f);
			throw f;					
		}
		
		ArrayList<String> finalCmd = new ArrayList<String>();
		
		String [] shellCmd = Utils.obtainShellCmd(ip);		
		final String cmd2Run = ip.substitute("$tcr.checkdispatcher$");
		Random ranGen = new Random();
		// The <reportset>, <user> and <password> placeholders are each replaced once with a random
		// number, and the result is split on whitespace into separate arguments.
		// Math.abs(Integer.MIN_VALUE) stays negative, so about one draw in four billion carries a
		// minus sign.
		final String [] checkArgs = cmd2Run.replaceFirst("<reportset>", String.valueOf(Math.abs(ranGen.nextInt())))
		.replaceFirst("<user>", String.valueOf(Math.abs(ranGen.nextInt()))).replaceFirst("<password>",String.valueOf(Math.abs(ranGen.nextInt()))).split("\\s+");
				
		finalCmd.addAll(Arrays.asList(shellCmd));
		finalCmd.add(command);
		finalCmd.addAll(Arrays.asList(checkArgs));

		final String [] commandArray = finalCmd.toArray(new String[finalCmd.size()]);
		String location2Check = ip.substitute("$USER_INSTALL_DIR$");
		Logger.logTraceInfo(className, methodName, "Location of TCR: " + location2Check);
	
		File directory = new File(location2Check);
		String msgErr = null;

		// The message key follows the UI mode: CONSOLE and SILENT are compared case-insensitively,
		// and any other value falls to the GUI key.
		if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("CONSOLE")){
			msgErr = "ReportInstaller.TCRCheckTCRVersion.TCRDirNotExist.Console";
		} else if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("SILENT")){
			msgErr = "ReportInstaller.TCRCheckTCRVersion.TCRDirNotExist.Silent";
		} else {
			msgErr = "ReportInstaller.TCRCheckTCRVersion.TCRDirNotExist.GUI";
		}
		
		// Checking location  
		if(!directory.exists() || !directory.isDirectory())
		{
			// A missing or non-directory install location ends the check before the command runs,
			// leaving only the error message.
			Logger.logTraceError(className, methodName, "Specified TCR location: " + location2Check + " does not exist.");
			CustomError.generateErrorMessage(ip, "ReportInstaller.TCRCheckTCRVersion.TCRDirNotExist.title", msgErr, new Object[]{location2Check});
			
			Logger.logExit(className, methodName, "");
			return;
		}
		
		// The command must run from the bin subdirectory, so that must exist too; for example,
		// /opt/tcr becomes /opt/tcr/bin on Unix.
		location2Check += File.separator + "bin";	
		
		// Checking location again
		directory = new File(location2Check);					
		if(!directory.exists() || !directory.isDirectory())
		{
			Logger.logTraceError(className, methodName, "Specified TCR location: " + location2Check + " does not exist.");
			CustomError.generateErrorMessage(ip, "ReportInstaller.TCRCheckTCRVersion.TCRDirNotExist.title", msgErr, new Object[]{location2Check});
			
			Logger.logExit(className, methodName, "");
			return;
		}
		
		//Setting TCR COMPONENT LOCATION VARIABLE
		Logger.logTraceInfo(className, methodName, "Setting variable $" + "TCR_COMPONENT_BIN_PATH" + "$ to value: " + location2Check);
		// The bin path is published only after both directory checks have passed.
		ip.setVariable("$TCR_COMPONENT_BIN_PATH$", location2Check);
						
		String fullCmd = "";
		for(String val : commandArray) fullCmd += " " + val;
		Logger.logTraceInfo(className, methodName, "Command that will be executed: " + Utils.hideSecureContent(fullCmd));
		

		// Cleared first, so a value left by an earlier check cannot be taken for this one's result.
		ip.setVariable("$TCR_DISPATCHER_PRESENT$", "");
		CommandRunner.runTCRCommand(ip, commandArray, location2Check, ReportUtils.TrcmdPurpose.CHECK_DISPATCHER);
		String dispatcherPresent = ip.substitute("$TCR_DISPATCHER_PRESENT$");
		// Any non-empty value after the run leads to the no-dispatcher message, and only an empty
		// value counts as found. The key is chosen again because msgErr still holds the directory
		// message.
		if(!dispatcherPresent.equals("")){
			
			if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("CONSOLE")){
				msgErr = "ReportInstaller.TCRCheckCognosDispatcher.NoDispatcherMsg.Console";
			} else if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase("SILENT")){
				msgErr = "ReportInstaller.TCRCheckCognosDispatcher.NoDispatcherMsg.Silent";
			} else {
				msgErr = "ReportInstaller.TCRCheckCognosDispatcher.NoDispatcherMsg.GUI";
			}
			
			
			Logger.logTraceError(className, methodName, "TCR Dispatcher could not be find.");
			// No message arguments are passed, because this message has no location to fill in.
			CustomError.generateErrorMessage(ip, "ReportInstaller.TCRCheckCognosDispatcher.NoDispatcherTitle", msgErr, null);
			
			Logger.logExit(className, methodName, "");
			return;
		}else{
			Logger.logTraceInfo(className, methodName, "TCR Dispatcher could be found successfully.");
		}
	
		Logger.logExit(className, methodName, "");
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}
}
