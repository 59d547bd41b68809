/*
 * Gathers the JDBC driver files named by the numbered BIRT data source variables and copies them
 * into the TCR driver directory under the install folder. Data sources 1 to $birt.ds.quantity$ are
 * read in order, skipping those flagged as skip. Their semicolon-separated driver paths go into
 * one set, so a path listed by several data sources is copied once. The destination directory is
 * then resolved and created if needed, and each driver is copied there, replacing any file of the
 * same name. The private substitute helper turns an empty variable into an exception, which
 * install either lets through or rethrows as fatal.
 */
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
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Copies drivers to destination location
 */
public class TCRCopyDriversAction extends CustomCodeAction {
	
	/**
	 * Copyright note
	 */
	public static final String COPYRIGHT = "IBM Confidential" + "\n"
			+ "OCO Source Materials" 
			+ "\n" + "xxxx-xxx" + "\n"
			+ "(C) Copyright IBM Corporation 2011. "
			+ " All rights reserved."
			+ "\n"
			+ "The source code for this program is not published or otherwise"
			+ "\n"
			+ "divested of its trade secrets, irrespective of what has been"
			+ "\n" + "deposited with the U.S. Copyright Office." + "\n" + "\n";
	
	private final String className = this.getClass().getName();
	
	
	/**
	 * The default constructor
	 */
	public TCRCopyDriversAction() {
		super();
	}
	
	@Override
	public String getInstallStatusMessage() {
		// The text comes from the inherited installerProxy field, not from an argument.
		return installerProxy
				.substitute("$L{ReportInstaller.TCRCopyDriversAction.CopyingDrvrs}");
	}
	
	@Override
	public String getUninstallStatusMessage() {
		return null;
	}
/**
 * {@inheritDoc} <br>
 * This method is responsible for copying the JDBC drivers of the configured BIRT
 * data sources into the TCR driver directory.
 */
	@Override
	public void install(InstallerProxy ip) throws InstallException {

		final String methodName = "TCRCopyDriversAction.install";

		Logger.logEnter(this.getClass().getName(), methodName, "");

		// keeps driver files aggregated in the set.
		Set<String> driversSet = new HashSet<String>();

		String dsQuantityStr = "";

		dsQuantityStr = ip
		.substitute("$birt.ds.quantity$");
		
		// With no data source count set, nothing is collected, and no directory is created or
		// copied to.
		if ((dsQuantityStr == null) || (dsQuantityStr.length() == 0)) {
			Logger.logTraceInfo(className, methodName,
							"The variable birt.ds.quantity is not set.");
			Logger.logExit(this.getClass().getName(), methodName, "");
			return;
		}
		
		Logger.logTraceInfo(className, methodName, "birt.ds.quantity value is: " + dsQuantityStr);
		// A non-numeric count makes parseInt throw NumberFormatException. A negative count skips
		// the collection loop but still resolves and creates the destination directory below.
		int dsQuantity = Integer.parseInt(dsQuantityStr);
		
		if (dsQuantity == 0){
			Logger.logTraceInfo(className, methodName,
					"The variable birt.ds.quantity is set to 0. There is no BIRT datasource to process.");
			Logger.logExit(this.getClass().getName(), methodName, "");
			return;
		}

		String copyingName = installerProxy
				.substitute("$L{ReportInstaller.TCRCopyDriversAction.CopyingDrvrs.ActionName}");

		Logger.logInfo(ip, className, methodName, copyingName);
		
		// Data sources are numbered from 1. For example, a count of 2 reads $birt.ds.1.*$ and then
		// $birt.ds.2.*$.
		for (int dsNumber = 1; dsNumber <= dsQuantity; dsNumber++) {
			String dsName = "";
			String dsSkip = "";
			dsName = ip
					.substitute(String.format("$birt.ds.%s.name$", dsNumber));
			dsSkip = String.format("$birt.ds.%s.skip$", dsNumber);
			// check if driver should be really copied
			boolean dsSkipBol = Boolean.parseBoolean(ip.substitute(dsSkip));
			if (dsSkipBol) {
				Logger.logTraceInfo(className, methodName,
						"Birt datasource: " + dsSkip + " (" + dsName + ")"
								+ " is skipped." + " The drivers will not"
								+ " be copied.");
			} else {
				// read driver files listed for current data source
				String jdbcDriverProp = String.format(
						"birt.ds.%s.jdbc.driver", dsNumber);
				// This goes through the private substitute helper, so a data source that is not
				// skipped but has an empty driver property throws a NonfatalInstallException out
				// of install before any file is copied.
				String jdbcDrivers = substitute(ip,
						"$" + jdbcDriverProp
								+ "$").trim();

				// Several driver files may be listed in the property,
				// separated by semicolons.
				String[] locationsArray = jdbcDrivers.split(";");
				Logger.logTraceInfo(className, methodName,
						"Number of driver files found for " + jdbcDriverProp
								+ " (" + dsName + ") " + "is: "
								+ locationsArray.length);

				String jdbcLocation = null;
				// Empty pieces, such as those from a trailing or doubled semicolon, are dropped.
				// For example, "a.jar; b.jar;" adds "a.jar" and "b.jar".
				for (int i = 0; i < locationsArray.length; i++) {
					jdbcLocation = locationsArray[i].trim();
					if (!jdbcLocation.equals("")) {
						driversSet.add(jdbcLocation);
					}
				}// for
			}// else
		}// for

		File source = null;
		File destination = null;
		char separatorSourceChar = File.separatorChar;

		String userInstallDir = null;
		String driverDir = null;

		try {
			userInstallDir = substitute(ip,
					"$USER_INSTALL_DIR$");
		} catch (InstallException e) {

			Logger.logException(e);
			// An empty install directory is escalated from the helper's non-fatal exception to a
			// fatal one.
			throw new FatalInstallException(e.getMessage());
		}

		try {
			driverDir = substitute(ip,
			"$tcr.driver.directory$");
		} catch (InstallException e) {

			FatalInstallException fatale = new FatalInstallException(e
					.getMessage());
			Logger.logException(fatale);
			throw fatale;
		}

		// Only forward slashes are converted to the platform separator. For example, on Windows an
		// install dir of C:\inst and a driver dir of "drivers/jdbc" become C:\inst\drivers\jdbc,
		// while on Unix the replacement changes nothing.
		String destinationDir = userInstallDir + separatorSourceChar
				+ driverDir;
		destinationDir = destinationDir.replace("/", String.valueOf(
				separatorSourceChar));
		File filedriver = null;
		boolean driverdirCreated = false;
		filedriver = new File(destinationDir);

		if (!filedriver.exists()) {
			try {
				Logger.logTraceInfo(className, methodName, "Directory "
						+ destinationDir + " does not exist. Creating...");
				driverdirCreated = filedriver.mkdirs();
				Logger.logTraceInfo(className, methodName,
						"Result of directory creation: " + driverdirCreated);
			} catch (Exception e) {
				Logger.logTraceError(className, methodName,
						"Exception occured: The file/directory "
								+ destinationDir + "cannot be created: "
								+ e.getMessage());

				Logger.logException(e);
				throw new NonfatalInstallException(
						"Exception occured: The file/directory "
								+ destinationDir + "cannot be created: "
								+ e.getMessage());
			} finally {
				// The finally block runs whether mkdirs returned or threw. Whenever the flag is
				// still false, the NonfatalInstallException thrown here is what leaves the method,
				// taking the place of one thrown by the catch.
				if (!driverdirCreated) {
					NonfatalInstallException nfe = new NonfatalInstallException(
							"Creating directory " + destinationDir + " failed");
					Logger.logException(nfe);
					throw nfe;
				} else {

					Logger
							.logTraceInfo(this.getClass().getName(), methodName,
									"Directory " + destinationDir
											+ " created sucessfully");
				}
			}
			
		}
		// validate destination directory
		if (filedriver.isDirectory() == false) {
			// An existing path that is a file, not a directory, ends the action fatally before any
			// copy.
			FatalInstallException fe = new FatalInstallException(
					"Drivers copy destination : " + destinationDir
							+ " is not a directory!");
			Logger.logException(fe);
			throw fe;
		}

		if (filedriver.exists() == false) {
			FatalInstallException fe = new FatalInstallException(
					"Drivers copy destination : " + destinationDir
							+ " does not exist!");
			Logger.logException(fe);
			throw fe;
		}

		Logger.logTraceInfo(className, methodName, "Copying driver files...");
		// A HashSet has no defined iteration order, so the order of the copies is not fixed.
		for (String aDriverSetString : driversSet) {			

			source = new File(aDriverSetString);
			final String sourceDriverName = source.getName();
			// Only the source file name is kept. Two drivers with the same file name from
			// different folders therefore target the same destination file, and whichever is
			// copied later replaces the other.
			destination = new File(destinationDir + separatorSourceChar
					+ sourceDriverName);

			Logger.logTraceInfo(className, methodName, "Copying driver: "
					+ "\"" + aDriverSetString + "\"" + " to " + "\""
					+ destinationDir + "\"" + " directory");

			try {
				// Any existing file of the same name is deleted first, so each copy writes a fresh
				// file.
				if (destination.exists()) {
					Logger.logTraceInfo(className, methodName, "File " + "\""
							+ destinationDir + separatorSourceChar
							+ sourceDriverName + "\"" + " exists and will be" + " deleted.");
					destination.delete();
					Logger.logTraceInfo(className, methodName, "File " + "\""
							+ destinationDir + separatorSourceChar
							+ sourceDriverName + "\"" + " deleted.");
				}

				Utils.copyFile(source, destination);
				Logger.logTraceInfo(className, methodName, "File " + "\""
						+ aDriverSetString + "\"" + " copied.");

			} catch (IOException e) {
				// The first copy failure ends the action fatally, and drivers already copied stay
				// in place.
				Logger.logException(e);
				throw new FatalInstallException(e.getMessage());
			}
		}// copy drivers

		Logger.logExit(this.getClass().getName(), methodName, "");

	}// install

	
	/**
	 * Does nothing
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		// does nothing
	}

	
	/**
	 * Resolves an InstallAnywhere variable.
	 * 
	 * @param ip install proxy
	 * @param strValue variable to substitute
	 * @return substituted value
	 * @throws InstallException if variable is not resolved or is empty
	 */
	private String substitute(InstallerProxy ip, String strValue)
			throws InstallException {
		
		String methodName = "substitute";
		Logger.logEnter(this.getClass().getName(), methodName, "");
		String value;
		try {
			
			// A null or empty result counts as unresolved and is reported as a
			// NonfatalInstallException. The finally block logs the exit on both paths.
			if ((value = ip.substitute(strValue)) == null
					|| value.length() == 0) {
				NonfatalInstallException se = new NonfatalInstallException(
						"Cannot find property variable: " + strValue);
				Logger.logException(se);
				Logger.logTraceError(className, methodName, methodName
						+ " : " + strValue + " is null");
				throw se;
			}
			
			Logger.logTraceInfo(this.getClass().toString(), methodName, "IA variable "
					+ strValue + " successfully resolved");
			
		} finally
		{
			Logger.logExit(this.getClass().getName(), methodName, "");
		}
		
		return value;
		
	}//substitute
	
	/**
	 * Returns estimated copying drivers value.
	 */
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		// This is a fixed estimate, independent of how many drivers are copied.
		return 1000;
	}

}
