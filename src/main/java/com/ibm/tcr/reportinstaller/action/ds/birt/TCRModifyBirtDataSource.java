package com.ibm.tcr.reportinstaller.action.ds.birt;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.CommandRunner;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This CustomCodeAction class modifies BIRT data sources of the TCR system
 * using the tcrcmd utility.
 */
public class TCRModifyBirtDataSource extends CustomCodeAction {
	final static public String COPYRIGHT =

	"IBM Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright IBM Corporation 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n\n";

	/**
	 * relative path to the TCR command
	 */
	private static final String RELATIVE_TCR_CMD = "%s" + File.separator + "%s";

	/**
	 * Class name of this class .
	 */
	private final String className = this.getClass().getName();

	/**
	 * Name of this action.
	 */
	private final String actionID = ReportUtils.TRCMD_ANT_RUNNERS[3][0];

	private String dataSourceName;

	/**
	 * This flag indicates if during creating data sources some non-fatal errors
	 * occured
	 */
	private boolean isNonFatalError = false;

	public TCRModifyBirtDataSource() {
		super();
	}

	public String getInstallStatusMessage() {
		return installerProxy
				.substitute("$L{ReportInstaller.TCRModifyBirtDataSource.ModBirtDS}");
	}

	/**
	 * Reads the data source count from the installer variable; an empty value means nothing to do,
	 * and a non-numeric value aborts the action with a non-fatal install error before any data
	 * source is touched.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		final String methodName = "install";// $NON-NLS-1$
		Logger.logEnter(className, methodName, ""); //$NON-NLS-1$

		String dsQuantityStr = ip.substitute("$birt.ds.quantity$"); //$NON-NLS-1$
		dsQuantityStr = dsQuantityStr.trim();
		if (dsQuantityStr.length() > 0) {
			Logger.logTraceInfo(className, methodName,
					"Number of BIRT data sources: " + dsQuantityStr);

			int dataSourcesCount = 0;
			try {
				dataSourcesCount = Integer.parseInt(dsQuantityStr);
			} catch (NumberFormatException nfe) {
				Logger.logException(nfe);
				throw new NonfatalInstallException("Couldn't convert string='"
						+ dsQuantityStr + "' to int value.");
			}

			// Variable names that represent overall data source information. The
			// values for these variables will be replaced with actual ones later.
			String propDsSkip = ""; //$NON-NLS-1$
			String propDsName = ""; //$NON-NLS-1$
			String dsName = ""; //$NON-NLS-1$

			// A count of zero or less prints no message and the loop below runs no iteration, so
			// the action ends silently.
			if (dataSourcesCount > 0) {
				// print a message to the user that the modification of data sources will
				// be made
				String msg = installerProxy
						.substitute("$L{ReportInstaller.TCRModifyBirtDataSource.ModBirtDS}");
				Logger.logInfo(ip, className, methodName, msg);
			}

			// Iterate through all the data sources
			for (int dsIndex = 1; dsIndex <= dataSourcesCount; dsIndex++) {
				String isDsSkipped;
				try {
					propDsSkip = String.format("birt.ds.%s.skip", dsIndex); //$NON-NLS-1$
					propDsName = String.format("birt.ds.%s.name", dsIndex); //$NON-NLS-1$

					// Prepare the property names to bue substituted
					String propDsSkipToSubtituted = "$" + propDsSkip + "$";
					String propDsNameToSubtituted = "$" + propDsName + "$";
					// Obtain the value for this data source
					isDsSkipped = Utils.substitute(ip,
							propDsSkipToSubtituted, className);
					dsName = Utils.substitute(ip, propDsNameToSubtituted,
							className);
				} catch (InstallException e) {
					// A failed lookup marks the run as failed but moves on, so one broken data
					// source does not stop the others from being modified.
					Logger.logException(e);
					isNonFatalError = true;
					continue;
				}
				// Only the literal "true", in any case, skips a data source; any other value,
				// including empty, leads to modification.
				if (isDsSkipped.equalsIgnoreCase("true")) {
					Logger
							.logTraceInfo(
									className,
									methodName,
									"Data source :"
											+ dsName
											+ " was chosen not to be created. "
											+ "Skipping creation of data source: "
											+ dsName);
				} else {
					Logger
							.logTraceInfo(
									className,
									methodName,
									"Modifying data source: "
											+ Utils
													.getDataSourceName(dsIndex,
															ip));
					modifyBirtDataSource(dsIndex, dsName);
				}

			}
			/**
			 * after all data sources have been handled, check if some errors were
			 * thrown during modification of data sources
			 */
			if (isNonFatalError) {
				Logger
						.logTraceError(className, methodName,
								"Error occured during creating BIRT datasource modification action");
				throw new NonfatalInstallException(
						"Error occured during creating BIRT datasource modification action.");
			}

		} else {
			Logger.logTraceInfo(className, methodName,
					"There is no BIRT data sources to be created.");
		}
		Logger.logExit(className, methodName, ""); //$NON-NLS-1$
	}

	/**
	 * Modifies the data source for the TCR system
	 * 
	 * @param dsIndex
	 *            index of the data source
	 * @param tcrDSName
	 *            name of the data source that should be modified
	 */

	private void modifyBirtDataSource(int dsIndex, String tcrDSName) {
		final String methodName = "modify";// $NON-NLS-1$
		Logger.logEnter(className, methodName, "");

		int exitCode = 0;
		String[] commandToExecute = prepareCommand(dsIndex);

		String cmdLogPath = installerProxy
				.substitute("$TCR_COMPONENT_BIN_PATH$");

		// log command for debugging
		String command = "";
		for (String c : commandToExecute) {
			command += " " + c;
		}
		Logger.logTraceInfo(className, methodName, "Command that will be "
				+ "executed: "
				+ Utils.hideSecureContent(command));

		try {
			exitCode = CommandRunner.runTCRCommand(installerProxy,
					commandToExecute, cmdLogPath, actionID, tcrDSName);
			if (exitCode != 0) {
				isNonFatalError = true;
				Logger.logTraceInfo(className, methodName, "Data source :"
						+ tcrDSName
						+ " could not be created. Exit code of the "
						+ "command is " + exitCode);
			}
		} catch (Exception e) {
			Logger.logException(e);
			isNonFatalError = true;
		}

		Logger.logExit(className, methodName, "");

	}

	/**
	 * Builds the tcrcmd command line that modifies the data source.
	 * 
	 * @param dsIndex
	 *            index of the data source
	 * @return command and its arguments
	 */
	private String[] prepareCommand(int dsIndex) {
		final String methodName = "prepareCommand";// $NON-NLS-1$
		Logger.logEnter(className, methodName, "");

		List<String> command = new ArrayList<String>();

		String tipUser = installerProxy.substitute("$tip.user.name$");
		String tipPassword = installerProxy.substitute("$tip.user.pass$");

		String dsNameVar = "$" + String.format("birt.ds.%s.name", dsIndex)
				+ "$";
		String jdbcUrlVar = "$" + String.format("birt.ds.%s.jdbc.url", dsIndex)
				+ "$";
		String jdbcDriverClassVar = "$"
				+ String.format("birt.ds.%s.jdbc.driver.class", dsIndex) + "$";
		String dbUsernameVar = "$"
				+ String.format("birt.ds.%s.db.user.name", dsIndex) + "$";
		String dbPasswordVar = "$"
				+ String.format("birt.ds.%s.db.user.pass", dsIndex) + "$";

		dataSourceName = installerProxy.substitute(dsNameVar);

		// The shell prefix comes first so the platform command below is run through that shell.
		command.addAll(Arrays.asList(Utils.obtainShellCmd(installerProxy)));

		// The command is chosen per platform from separate installer variables for Windows and
		// Linux.
		if (Utils.isWindows()) {
			command.add(installerProxy.substitute("$windows.tcr.command.cmd$"));
		} else {
			command.add(installerProxy.substitute("$linux.tcr.command.cmd$"));
		}
		command.add("-user");
		command.add(tipUser);
		command.add("-password");
		command.add(tipPassword);

		command.add("-modify");
		command.add("-dataSources");
		command.add("-reports");
		command.add("-dataSource");
		command.add("name=" + dataSourceName);
		command.add("-setDataSource");
		command.add("odaDriverClass="
				+ installerProxy.substitute(jdbcDriverClassVar));
		command.add("odaURL=" + installerProxy.substitute(jdbcUrlVar));
		command.add("odaUser=" + installerProxy.substitute(dbUsernameVar));
		command.add("odaPassword=" + installerProxy.substitute(dbPasswordVar));
		Logger.logExit(className, methodName, "");
		return command.toArray(new String[command.size()]);
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * The value is in milliseconds, so 1000 means one second.
	 */
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		// estimated time to install this action: one second
		return 1000;
	}

}
