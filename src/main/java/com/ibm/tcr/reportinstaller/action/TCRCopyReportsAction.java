/*
 * Copies each selected report's source directory into the installer temp folder and records where
 * its build.xml lives. Report names come from $SELECTED_FEATURES_LIST$. Each report's source path
 * comes from Utils.obtainRepLocation and is copied to <temp>/reports/<last folder name>. After
 * that, the variable <report>.build.file is set, and so is <script>.build.file for every DB script
 * listed in <report>.dbscripts. The scrunner.jar from the extractor lib folder is also copied into
 * <temp>/lib. Failures for one report are logged and flagged, and the loop moves on to the next
 * report. A single NonfatalInstallException is thrown at the end if any step failed.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Copies reports from IA internal storage into temporary location.
 */

public class TCRCopyReportsAction extends CustomCodeAction {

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

	/** The className. */
	private String className = this.getClass().getName();

	private static final String INSTALLER_TEMP_DIR = "INSTALLER_TEMP_DIR";
	
	/**
	 * This is a format with two slots, the temp directory and the report's folder name. For
	 * example, "/tmp/ia" and "cpu" give "/tmp/ia/reports/cpu" on Unix.
	 */
	private static final String TMP_REPORT_PATH = "%s" + File.separator + "reports" + File.separator + "%s";
	
	@Override
	public String getInstallStatusMessage() {
		return installerProxy
				.substitute("$L{ReportInstaller.TCRCopyReportsAction.CpyRepsToTempLocation}");
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	/**
	 * {@inheritDoc} <br>
	 * This methodName makes copies of reports from the installer storage to temporary location.
	 */
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		
		String methodName = "install";

		boolean erroroccured = false;
		Logger.logEnter(this.className, methodName, "");
		
		String statusMessage = installerProxy
				.substitute("$L{ReportInstaller.TCRCopyReportsAction.CpyRepsToTempLocation}");
		Logger.logInfo(ip, this.className, methodName, statusMessage);
		
		String tmpDir = ip.substitute("$" + INSTALLER_TEMP_DIR + "$");
		Logger.logTraceInfo(className, methodName, "Tmp path: " + tmpDir);
		
		// Names are not trimmed. An empty feature list yields one empty name, which still goes
		// through the location lookup.
		String[] selectedReports = getSelectedReports();
		
		for (String selectedReport : selectedReports) {
		  Logger.logTraceInfo(className, methodName, "Copying report: " + selectedReport);
		  String source = Utils.obtainRepLocation(selectedReport, ip);
		  
		  // A report without a location is flagged, and because the rest of the work sits in the
		  // else branch, it gets no build-file variables.
		  if (source == null){
		  	Logger.logTraceError(className, methodName, 
		  			"Couldn't obtain report ["+selectedReport+"] location, report is not copied.");
		  	erroroccured = true;
		  }
		  else
		  {
			  Logger.logTraceInfo(className, methodName, "Source location: " + source );
			  
			  String srcDirName = extractLastDirName(source);
			  
			  Logger.logTraceInfo(className, methodName, "Source directory name: " + srcDirName);
			  
			  if (srcDirName == null){
				  Logger.logTraceError(className, methodName, 
				  			"Location for report: ["+selectedReport+"] does not exist or it does not "+
				  			"point to directory, report is not copied.");
				  erroroccured = true;
				  // Skipping here also leaves the build-file variables unset and skips the
				  // scrunner copy for this report.
				  continue;
			  }
			  
			  String target = String.format(TMP_REPORT_PATH, tmpDir, srcDirName);
			  Logger.logTraceInfo(className, methodName, "target location: " + target );
			  
			  File targetDir = new File(target);
			  
		  
			  if (!targetDir.exists())
			  {
				  // mkdirs also creates the reports parent folder when it is missing.
				  targetDir.mkdirs();
			  }
		  
			  try{
				  Utils.copyFolder(new File(source), targetDir);
			  }
			  catch(IOException ioe){
			  	Logger.logException(ioe);
			  	erroroccured = true;
			  	// After a failed folder copy, this report's build-file variables are not set.
			  	continue;
			  	
			  }
		  
			// For example, the report "rep1" sets the variable rep1.build.file to
			// <target>/build.xml.
			String repPropBuildFile = String.format("%s.build.file", selectedReport);
			// The value is stored without quotes: it is passed on as one argument of Runtime.exec,
			// so a path with spaces stays a single argument.
			String repPropBuildFileValue = target + File.separator + "build.xml";
			ip.setVariable(repPropBuildFile, repPropBuildFileValue );
		  
			// now handle DB scripts
			// get db scripts associated with current report
			String varKey = selectedReport + ".dbscripts";
			Logger.logTraceInfo(className, methodName, "obtaining variable: " + varKey);
			
			String varValue = ip.substitute("$"+varKey+"$").trim();
			
			if (!varValue.equalsIgnoreCase("")) {
				// Pieces are not trimmed after the split, so a space after a comma stays part of
				// the script's variable name.
				String[] dbScripts = varValue.split(",");
		  
				for (String aDBScript : dbScripts) {
					Logger.logTraceInfo(className, methodName, "setting path to build.xml file, for script: "+aDBScript);
					String dbBuildFile = String.format("%s.build.file", aDBScript);
				
					Logger.logTraceInfo(className, methodName, "setting variable: "+dbBuildFile+"; value: "+repPropBuildFileValue);				
					// Every DB script of a report points to the same build.xml as the report
					// itself.
					ip.setVariable(dbBuildFile, repPropBuildFileValue);
				}
		  	}
			else
			{
				Logger.logTraceInfo(className, methodName, "There is no DB Scripts for report: " + selectedReport);
			}
		  
			// copy scrunner jar file
			try {
				// This step runs once for each report that reaches it, each time copying the same
				// jar to the same place in <temp>/lib.
				final String libFolder = tmpDir + File.separator + "lib";
				File libDir = new File(libFolder);
				libDir.mkdirs();
		  
				final String scrunnerLoc = installerProxy.substitute("$EXTRACTOR_DIR$");
		  
				Logger.logTraceError(className, methodName, "exeDir : " + scrunnerLoc);
				// The jar path is joined to $EXTRACTOR_DIR$ with a forward slash.
				Utils
						.copyFile(new File(scrunnerLoc
								+ "/lib/scrunner.jar"), new File(libFolder
								+ File.separator + "scrunner.jar"));
			}
			catch (IOException ioe) {
					Logger.logException(ioe);
					erroroccured = true;
			
			} // try-catch
		  
		  } // if-else
		 }// for


		// The error is raised only after all reports are processed, so reports that succeeded
		// remain copied.
		if (erroroccured) {
			throw new NonfatalInstallException(
					"Error occured during copying reports action.");
		}

		Logger.logExit(className, methodName, "");
	} // install Method

	
	/**
	 * Extract last sub directory in path to directory
	 * @param repLocation full path to directory
	 * @return name of last part (subdirectory) in path or null if 
	 * path point to none existing location or is a file
	 */
	private String extractLastDirName(String repLocation){
		
		String methodName  ="extractLastDirName";
		Logger.logEnter(this.className, methodName, "");
		Logger.logTraceInfo(className, methodName, "repLocation: " + repLocation);
		
		String directoryName = null;
		File repFile = new File(repLocation);
		
		if (repFile != null){
			
			// isDirectory is false both for a missing path and for a file, so both cases return
			// null. For a directory, getName gives its last part, for example "cpu" from
			// "/src/reports/cpu".
			if (repFile.isDirectory()){
				directoryName = repFile.getName();
				Logger.logTraceInfo(className, methodName, "directory name: " + directoryName);
			}
			else{
				Logger.logTraceInfo(className, methodName, "it is not path to directory");
			}
		}
		else{
			Logger.logTraceInfo(className, methodName, "invalid path to report location: " + repLocation);
		}
		
		Logger.logExit(this.className, methodName, "");
		
		return directoryName;
	}
	
	/**
	 * Get Selected reports as an Array of String
	 * @return array of selected by user reports
	 */
	private String[] getSelectedReports() {
		
		String methodName = "getSelectedReports";
		Logger.logEnter(this.className, methodName, "");
		
		// The list is read through the inherited installerProxy field and split on commas.
		final String commaSeparatedSelectedReports = installerProxy.substitute("$SELECTED_FEATURES_LIST$");
		String[] selectedReports = commaSeparatedSelectedReports.split(",");
		
		Logger.logExit(this.className, methodName, "");
		return selectedReports;
	}

	/**
	 * Does nothing
	 */
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}
	
	
	/**
	 * This is a fixed estimate, independent of how many reports are selected.
	 */
	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		return 1000;
	}

}
