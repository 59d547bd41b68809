/*
 * Shows the results of the install commands in console mode. executeConsoleAction prints a
 * localized title underlined with dashes, builds the summary from installer variables, prints it
 * and waits for Enter. The summary walks ReportUtils.TRCMD_ANT_RUNNERS in order: for each runner
 * it reads "<action>.EXEC_RESULT", splits it into '@'-separated operations and each operation into
 * ';'-separated fields, then adds one labelled entry per nonblank operation.
 */
package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

public class TCRPostInstallSummaryConsole extends CustomCodeConsoleAction {

	public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	/**
	 * Taken from consoleProxy when the field is initialized; all output of this action goes
	 * through it.
	 */
	ConsoleUtils cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);

	private String className = this.getClass().getName();

	@Override
	public void executeConsoleAction() throws PreviousRequestException {
		Logger.logEnter(className, "executeConsoleAction", "");
		printTitle();
		String resultsString = createResultString();
		cu.wprintln(resultsString);
		cu.enterToContinue();
		Logger.logExit(className, "executeConsoleAction", "");
	}

	/**
	 * Prints title/header for this panel.
	 */
	private void printTitle() {
		String msg = consoleProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.InstallResults}");
		cu.wprint("\n\n\n");

		cu.wprintln(msg);
		// The loop prints one dash fewer than the title length and the println adds the last dash
		// plus the line break, so a 14-character title gets 13 + 1 = 14 dashes.
		for (int i = 0; i < msg.length()-1; i++) {
			cu.wprint("-");
		}
		cu.wprintln("-");
	}

	/**
	 * Creates post-install summary - messages for every TCR command. <p>
	 * For each runner, its EXEC_RESULT variable holds '@' separated
	 * operation results; each result holds ';' separated fields:
	 * message variable, status and details.
	 *
	 * @return summary text
	 */
	private String createResultString() {

		StringBuilder retVal = new StringBuilder();

		for (int j = 0; j < ReportUtils.TRCMD_ANT_RUNNERS.length; j++) {
			// Column 0 of a runner row is the action name and prefixes its result variable; column
			// 1 is substituted below to get the label shown for the runner.
			String actionName = ReportUtils.TRCMD_ANT_RUNNERS[j][0];

			Logger.traceOut("Action: " + actionName + ", index: " + j);

			String varName = actionName + "." + "EXEC_RESULT";
			String varValues = consoleProxy.substitute("$" + varName + "$");
			String[] operations = varValues.split("@");


			for (int i = 0; i < operations.length; i++) {
				String singleOpStatus = operations[i];

				// Blank pieces, such as those between two adjacent '@' characters, produce no
				// entry.
				if (singleOpStatus.trim().length() != 0) {
					String[] tokens = singleOpStatus.split(";");

					// The first field is itself a variable name; its substituted value is the
					// message, and the raw name is shown when that value is null or empty.
					String message = consoleProxy.substitute("$" + tokens[0] + "$");
					if ( (message == null) || message.length() == 0) {
						message = tokens[0];
					}

					// String.split drops trailing empty fields, so "MSG;FAILED;" yields two tokens
					// and lands here as unknown, with the default message formatted with the
					// action name instead of details.
					if (tokens.length < 3) {
						Logger.logTraceError(className, "createResultString",
										"Unknown output status message format. Action " + actionName + " during " + i + "-th operation " + "has produced incomprehensible output. See logs for details.");
						retVal.append(consoleProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}") + "\t");
						retVal.append(consoleProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[j][1]) + "\n");
						retVal.append("    " +  String.format(consoleProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.INST_UNKNOWN_DEFAULT_MSG}"), actionName ) + "\n\n");
					}
					else if (tokens[1].equals("SUCCESS")) {
						retVal.append(consoleProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.SUCCESS}") + "\t");
						retVal.append(consoleProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[j][1]) + ": " + message + "\n\n");
					}
					else if (tokens[1].equals("FAILED")) {
						retVal.append(consoleProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.FAILED}") + "\t");
						retVal.append(consoleProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[j][1]) + ": " + message + "\n");
						retVal.append("    " + tokens[2] + "\n\n");
					}
					else {
						retVal.append(consoleProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}") + "\t");
						retVal.append(consoleProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[j][1]) + ": " + message + "\n");
						retVal.append("    " + tokens[2] + "\n\n");
					}
				}
			}
		}
		return retVal.toString();
	}

}
