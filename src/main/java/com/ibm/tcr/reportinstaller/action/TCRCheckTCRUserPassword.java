package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.CommandRunner;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Checks if IBM Tivoli Common Reporting user password is set and valid
 */

public class TCRCheckTCRUserPassword extends CustomCodeAction {

	/**
	 * Copyright note
	 */
	public static final String COPYRIGHT = "IBM Confidential" + "\n"
			+ "OCO Source Materials" + "\n" + "xxxx-xxx" + "\n"
			+ "(C) Copyright IBM Corporation 2011. " + " All rights reserved."
			+ "\n"
			+ "The source code for this program is not published or otherwise"
			+ "\n"
			+ "divested of its trade secrets, irrespective of what has been"
			+ "\n" + "deposited with the U.S. Copyright Office." + "\n" + "\n";

	// class name used for logging
	private String className = this.getClass().getName();

	/**
	 * Constructor
	 */
	public TCRCheckTCRUserPassword() {
		super();
	}

	@Override
	public String getInstallStatusMessage() {
		return className;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * {@inheritDoc} <br>
	 * This method checks if the TCR user password was provided and if the
	 * user name and password are correct.
	 */
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		Logger.logEnter(className, "install", "");

		CustomError.resetErrorMessages(ip);
		CustomError.resetMsgBoxChosenOptions(ip);
		// Clearing both status variables first means a value left by an earlier run cannot be
		// mistaken for the result of this check; the runner is expected to set them again.
		ip.setVariable("$TCR_LOGIN_CORRECT$", "");
		ip.setVariable("$TCR_UP_RUNNING$", "");

		String tcruserName = ip.substitute("$tip.user.name$");
		String tcruserPass = ip.substitute("$tip.user.pass$");

		// With no password the command is never run and only the error message is raised, so both
		// status variables stay empty.
		if (InputValidator.isEmptyParameter(tcruserPass)) {
			CustomError.generateErrorMessage(ip,
					"ReportInstaller.InputValidator.title",
					"ReportInstaller.TCRCheckTCRUserName.InvItpUsrPass", null);
			Logger.logExit(className, "install", "");
			return;
		}

		// command
		String tcrCmd = Utils.obtainTCRCmd(ip);

		// An empty command aborts the installation with code -1; the exception is logged but never
		// thrown.
		if (tcrCmd.equals("")) {
			FatalInstallException fe = new FatalInstallException(
					"Cannot read shell command for TCR CLI\n"
							+ "TCR trcmd.");
			Logger.logException(fe);
			ip.abortInstallation(ReportUtils.RC_INSTALL_FAILED);

		} else {

			ArrayList<String> submitCmdList = new ArrayList<String>();
			String[] shellCmd = Utils.obtainShellCmd(ip);

			// common command part
			String commonCmdPart = "$tcr_list_reportsets$";
			commonCmdPart = ip.substitute(commonCmdPart);
			// list of arguments for the submit command
			String[] arrayOfArguments = commonCmdPart.split("\\s+");
			// The placeholders are filled after the split, so a name or password with a space
			// stays one argument. quoteReplacement keeps any '$' or '\' in the name or password
			// from being read as a group reference.
			for (int i = 0; i < arrayOfArguments.length; i++) {
				arrayOfArguments[i] = arrayOfArguments[i].replaceFirst(
						"<user>", Matcher.quoteReplacement(tcruserName));
				arrayOfArguments[i] = arrayOfArguments[i].replaceFirst(
						"<password>", Matcher.quoteReplacement(tcruserPass));
			}

			// Argument order is the shell prefix, then the trcmd path, then the report-set listing
			// arguments.
			submitCmdList.addAll(Arrays.asList(shellCmd));
			submitCmdList.add(tcrCmd);
			submitCmdList.addAll(Arrays.asList(arrayOfArguments));

			String[] submitCmdArray = new String[submitCmdList.size()];
			submitCmdArray = submitCmdList.toArray(submitCmdArray);

			// Command will be executed from within the TCR component bin
			// folder
			String tcrBinFolder = ip.substitute("$TCR_COMPONENT_BIN_PATH$");
			Logger.logTraceInfo(className, "install",
					"Location of TCR Component bin directory: "
							+ tcrBinFolder);

			String submitCmdLog = "";

			for (String part : submitCmdArray) {
				submitCmdLog = submitCmdLog + " " + part;
			}

			Logger.logTraceInfo(className, "install",
					"Command that will be executed: "
							+ Utils.hideSecureContent(submitCmdLog));
			CommandRunner.runTCRCommand(ip, submitCmdArray,
					tcrBinFolder,
					ReportUtils.TrcmdPurpose.CHECK_LOGON);

			// These variables are read only after runTCRCommand, which sets them for the
			// CHECK_LOGON purpose.
			String loginCorrectStatus = ip.substitute("$TCR_LOGIN_CORRECT$");
			String tcrUpStatus = ip.substitute("$TCR_UP_RUNNING$");
			String noMsgInternalError = ip.substitute("$TCR_OTHER_ERROR_MSG$");

			// Unknown error reported while running the command
			if (noMsgInternalError.equals("1")) {
				Logger
						.logTraceError(className, "install",
								"An unknown error occurred while verifying user name and password.");
				CustomError.generateErrorMessage(ip,
						"ReportInstaller.TCRCheckTCRUserPassword.TCRUnknownErrorTitle",
						"ReportInstaller.TCRCheckTCRUserPassword.TCRUnknownErrorMsg", null);
			} else if (tcrUpStatus.equalsIgnoreCase("0")) {
				// Is server up and running

				Logger
						.logTraceError(className, "install",
								"Cannot connect to TCR. TCR might not be running.");
				CustomError.generateErrorMessage(ip,
						"ReportInstaller.TCRCheckTCRUserPassword.TCRUpErrorTitle",
						"ReportInstaller.TCRCheckTCRUserPassword.TCRUpErrorMsg", null);
			} else if (loginCorrectStatus.equalsIgnoreCase("0")) {
				// Are the login credentials correct
				Logger.logTraceError(className, "install",
						"Logon to Cognos engine failed");

				CustomError.generateErrorMessage(ip,
						"ReportInstaller.TCRCheckTCRUserPassword.LogonErrorTitle",
						"ReportInstaller.TCRCheckTCRUserPassword.LogonErrorMsg", null);
			}

		}
		Logger.logExit(className, "install", "");
	}

	/**
	 * Does nothing
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		// does nothing
	}

}
