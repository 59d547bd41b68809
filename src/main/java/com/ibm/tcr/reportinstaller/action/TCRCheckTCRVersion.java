/*
 * Runs the TCR command-line tool's version command and checks the reported version against the
 * supported list held in the installer variables. The command is built from the platform shell
 * prefix, the TCR command and the version argument, and it runs in the TCR component bin folder
 * with the CHECK_VERSION purpose. Afterwards the result is read from $VAR_CHECKED_TCR_VERSION$. An
 * unsupported, empty or unmatched version produces an error message through CustomError and does
 * not throw. Only a missing TCR command aborts the action with an exception.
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

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checks if version of TCR is supported by installer.
 */
public class TCRCheckTCRVersion extends CustomCodeAction {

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

	private final String className = this.getClass().getName();

	/**
	 * Default constructor
	 */
	public TCRCheckTCRVersion() {
		super();
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * {@inheritDoc} <br>
	 * Calls TCR CLI in order to get information about version of TCR product.
	 * If version is not one of the versions supported by installer, then error
	 * message will be displayed.
	 */
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		final String methodName = "install";
		Logger.logEnter(className, methodName, "");

		CustomError.resetErrorMessages(ip);

		boolean correctTCRVersion = false;
		final String tcrCmd = Utils.obtainTCRCmd(ip);

		// An empty TCR command stops the action by throwing a FatalInstallException. This differs
		// from an unsupported version, which only records an error message.
		if (tcrCmd.equals("")) {
			FatalInstallException fe = new FatalInstallException(
					"Cannot read shell command for TCR CLI\n"
							+ " TCR trcmd: " + tcrCmd);
			Logger.logException(fe);
			throw fe;
		}

		// Command will be executed from within the TCR component bin folder
		final String tcrBinFolder = ip.substitute("$TCR_COMPONENT_BIN_PATH$");

		String[] shellCmd = Utils.obtainShellCmd(ip);

		String versionCmd = ip.substitute("$version.command$");

		ArrayList<String> cmdList = new ArrayList<String>();
		cmdList.addAll(Arrays.asList(shellCmd));
		cmdList.add(tcrCmd);
		cmdList.add(versionCmd);

		String cmdString = "";

		for (String part : cmdList) {
			cmdString = cmdString + " " + part;
		}

		Logger.logTraceInfo(className, methodName,
				"Command that will be executed: " + cmdString);
		// The list is turned into an array in its final order: shell prefix tokens first, then the
		// TCR command, then the version argument.
		CommandRunner.runTCRCommand(ip, cmdList
				.toArray(new String[cmdList.size()]),
				tcrBinFolder,
				ReportUtils.TrcmdPurpose.CHECK_VERSION);

		String tcrVersion = ip.substitute("$VAR_CHECKED_TCR_VERSION$");

		// An empty result or the marker VERSION_NOT_SUPPORTED skips matching entirely, so
		// correctTCRVersion stays false and the error branch below runs.
		if (tcrVersion.length() > 0
				&& (!tcrVersion.equals("VERSION_NOT_SUPPORTED")))
		{
			String suppVerList = ip.substitute("$tcr.suppversions$");
			Logger.traceOut("Value of $tcr.suppversions$"
					+ " is " + suppVerList);

			// The supported list is comma separated. For example, "2.1, 3.1" gives the entries
			// "2.1" and " 3.1", which are trimmed inside the loop.
			String[] expectedVerNums = suppVerList.split(",");

			Logger.logTraceInfo(className, methodName,
					"TCR version " + tcrVersion);

			for (int i = 0; expectedVerNums.length > i; i++) {
				Logger.traceOut("expectedVerNums index " + i + " ="
						+ expectedVerNums[i]);
				expectedVerNums[i] = expectedVerNums[i].trim();
				if (tcrVersion.startsWith(expectedVerNums[i])) {
					Logger.traceOut("The TCR version is supported.");
					correctTCRVersion = true;

				}
			}
		}

		if (!correctTCRVersion) {
			Logger.traceOut("The TCR version is not supported.");
			Logger.logTraceError(className, methodName,
					"Installer does not support this TCR version("
							+ tcrVersion + ").");

			String detailsKey = null;
			// The details text depends on the UI mode: CONSOLE and SILENT (compared without regard
			// to case) get their own keys, and any other value falls back to the GUI key.
			if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase(
					"CONSOLE")) {
				detailsKey = "ReportInstaller.TCRCheckTCRVersion.RepInstNotSuppTCRVer.Console";
			} else if (ip.substitute("$INSTALLER_UI$").equalsIgnoreCase(
					"SILENT")) {
				detailsKey = "ReportInstaller.TCRCheckTCRVersion.RepInstNotSuppTCRVer.Silent";
			} else {
				detailsKey = "ReportInstaller.TCRCheckTCRVersion.RepInstNotSuppTCRVer.GUI";
			}

			// The failure is reported as an error message rather than an exception, so install
			// returns normally.
			CustomError.generateErrorMessage(ip,
					"ReportInstaller.TCRCheckTCRVersion.NotSuppVer",
					detailsKey , null);
		} else {
			Logger.logExit(className, methodName, "");
		}

	}

	/**
	 * Method has no implementation, just for correct ia api implementation.
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

		// Nothing to undo.
	}

}
