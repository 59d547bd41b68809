package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.CommandRunner;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Installs the selected report sets. The action will read variables
 * that indicate what reports sets are going to be installed. Then for each
 * report set it will read the tasks that are to be executed by ANT.
 * 
 * For each task, the report set's Ant script will be called passing as a
 * parameter the target.
 * 
 * 
 */
public class InstallReportsAction extends CustomCodeAction{
	/*
	 * Name of this class, used in log entries.
	 */
	final private String className = this.getClass().getName();
	
	/**
	 * String holding the ID passed to the command runner to identify this
	 * execution. 
	 */            
	private static final String actionID = ReportUtils.TRCMD_ANT_RUNNERS[1][0];


	
	/**
	 * Reads the installerProxy field rather than a passed proxy, so this relies on the framework
	 * having set it before the call.
	 */
	public String getInstallStatusMessage() {
		return installerProxy.substitute("$L{ReportInstaller.Status.InstallingReports}");
	}

	
	public String getUninstallStatusMessage() {
		return null;
	}




	@SuppressWarnings("rawtypes")
	public void install(InstallerProxy ip) throws InstallException{
		String methodName = "install";
		Logger.logEnter(className, methodName, "");
		boolean flag_err = false;
		
		// Computing extension of the Ant Launcher variable
		String antLauncherVarSuffix = Utils.isWindows() ? 
				".windows" :
					".unix";
		String antLauncher = null;
		String antLauncherVariable =  "ant" + antLauncherVarSuffix + ".launcher";
				
		Logger.traceOut("Install: ip.getVariable(antPath): ");

		Object antLauncherValue = ip.getVariable(antLauncherVariable);
		// Any value that is not a String, including null, is fatal, because no target can run
		// without a launcher.
		if (antLauncherValue instanceof String && antLauncherValue != null)
		{
			antLauncher = (String)antLauncherValue;
			Logger.logTraceInfo(className, methodName, "IA variable " + antLauncherVariable + " successfully resolved");
		}
		else
		{
			//it means this variable is empty
			FatalInstallException fe = new FatalInstallException ("Cannot find property variable: " + antLauncherVariable);
			Logger.logException(fe);
			Logger.traceOut(methodName + " : " + antLauncherVariable + "is null");
			throw fe;
		}
		// Retrieving the list of reports to be installed
		String [] selReports = Utils.parseByCommas(ip.getVariable("$SELECTED_FEATURES_LIST$"), ip);
			
		// print selReports in the trace file
		Logger.traceOut("install: Report sets to be installed:");
		for(int i = 0; i < selReports.length;i++){
			Logger.traceOut(i + ": " + selReports[i]);
		}

		// An empty selection is only logged, and the loop below then does nothing.
		if(selReports.length <= 0)
		{
			Logger.logTraceInfo(this.getClass().getName(), methodName, "The user did not choose any reports to install. No action will be performed.");
		}
		else
		{
			String msg = installerProxy.substitute("$L{ReportInstaller.Status.InstallingReports}");
			Logger.logInfo(ip, className, methodName, msg);
		}
		
		for(int i = 0; selReports.length > i; i++)
		{						
			// The report set name is retrieved
			String repName = selReports[i];
			
			
			/*
			 * For a given report set name 'repName', the Ant targets to be executed
			 * are read from InstallAnywhere variables. Assuming a report set called
			 * execution_metrics, the InstallAnywhere variables for this report
			 * can look like this:
			 * 
			 * 1. execution_metrics.target.drivers=install_drivers
			 * 2. execution_metrics.target.reports=install_reports
			 * 3. execution_metrics.target.langpacks=install_langpacks
			 * 
			 *    matchPropertyKeys() collects into a HashMap the variables that
			 *    exist for the report set and the given suffix.
			 */
			HashMap<String,String> hm = matchPropertyKeys(ip, repName, ".target");

			// The targets of one report set run in the order matchPropertyKeys lists them:
			// drivers, reports, langpacks, dbscripts.
			Iterator<Map.Entry<String, String>> it = hm.entrySet().iterator();
			while(it.hasNext())
			{
				int antExitValue = -1;
				Map.Entry<String, String> currentEntry = it.next();
				
				//Keys look like <report set>.target.drivers
				String currentKey = currentEntry.getKey();
				
				//Value retrieved will be used as the target within the Ant call
				String target2call = currentEntry.getValue();
				
				
				try{
					antExitValue = runAntCommand(ip, antLauncher, target2call, repName);
					// A nonzero exit marks the action as failed but lets the remaining targets
					// run.
					if(antExitValue == 0)
					{														
						Logger.logTraceInfo(className, methodName, "Ant target " + currentEntry.getValue() + " completed successfully.");
					}
	                else
	                {
	                	flag_err = true;
	                	Logger.logTraceError(className, methodName, "Ant target " + currentEntry.getValue() + " failed. The exit value is: " + antExitValue);						 						
	                }
	                
				}
				catch(NonfatalInstallException nfe)
				{
					 // The result variable is built from the variable name, for example
					 // $execution_metrics.target.drivers.installresult$.
					 ip.setVariable("$" + currentKey + ".installresult" + "$","FAILED");
					 Logger.logException(nfe);
					 
					 //The remaining targets still run; the failure is reported once all are done.
					 flag_err = true;					
				}	
				catch(FatalInstallException fe)
				{							
					 Logger.logException(fe);					
					 throw fe; //Really Fatal			 
				}
				catch(Exception e)
				{
					 Logger.logException(e);
					 flag_err = true;									
				}
			}
		}
		
		// Any failure is reported once, only after every target of every selected report set has
		// run.
		if(flag_err)
		{
			throw new NonfatalInstallException("Error occured during installing reports action.");
		}
		else
		{
			// successful installation
			Logger.logExit(className, methodName, "");
		}
	}

	public long getEstimatedTimeToInstall(InstallerProxy ip)
	{
		// Relative weight of this action on the installer's progress bar.
		return 1000;
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}
	
	/**
	 * Collects the variables named by the report set and the suffix, followed
	 * by one of the known target kinds, that are set to a value.
	 * 
	 * @param ip A valid InstallAnywhere proxy object.
	 * @param repName Report set name variable.
	 * @param suffix Suffix used to determine what target ANT shall execute.
	 * @return Returns values ready to be used when calling ANT.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,String> matchPropertyKeys(InstallerProxy ip, String repName, String suffix)
	{
		final String methodName = "matchPropertyKeys";
		Logger.logEnter(className, methodName, "");
		// Keeps the order of targets2lookFor, which is the order the targets run in.
		HashMap<String,String> hashMapReturn = new LinkedHashMap<String,String>();
		
		// Hold the list of possible variables. This list is based
		// on existing variables inside IA variables.
		String [] targets2lookFor = {".drivers" , ".reports" , ".langpacks", ".dbscripts"};
		String baseVar =  repName + suffix;
		
				
		for(int i = 0; i < targets2lookFor.length; i++)
		{
			// Value with required variable to look for
			String variableName = baseVar + targets2lookFor[i];
			
			Object obj = ip.getVariable(variableName);
			Logger.traceOut(methodName + ": variable: " + variableName);			
			
			// Only String values are collected; unset or non-String variables are skipped, so a
			// report set may yield an empty map.
			if((obj != null) && (obj instanceof String))
			{
				hashMapReturn.put(variableName, (String)obj);
				Logger.traceOut(methodName + ": value: " + obj);
				
			}

		}
		
		Logger.logExit(className, methodName, "");
		return hashMapReturn;
	}
	
							
	/**
	 * You need to pass the variables before calling. This method uses InstallAnywhere
	 * SDK and the internal execution components to run a Ant script.
	 * @param ip A valid InstallAnywhere proxy object
	 * @param antLauncher The ant launching script
	 * @param target2Call Ant task to be called.
	 * @param repName Report set that the target belongs to.
	 * @return The exit value got from the process call.
	 * @throws Exception Any kind of exception.
	 */
	public int runAntCommand(InstallerProxy ip, String antLauncher, String target2Call, String repName) throws Exception
	{
		String methodName = "runAntCommand";
		Logger.logEnter(className, methodName, "");

		int toReturn = -1;

		String antHome = Utils.getAntLocation(ip);

		String buildfileVar = String.format("%s.build.file",repName);
		// Each report set names its own build file through the variable <repName>.build.file.
		String buildfileLoc = installerProxy.substitute("$" + buildfileVar + "$");
		final String buildfileOption = "-buildfile";		
		File ant = new File(antHome);
		String [] options = null;
		Logger.logTraceInfo(className, methodName, "[" + repName + "]build.xml location: " + buildfileLoc);
				
				
		String [] shellCmd = Utils.obtainShellCmd(ip);
		// Without the shell prefix no command can be started, so this is fatal.
		if(shellCmd.length <= 0)
		{
			FatalInstallException f = new FatalInstallException("Cannot obtain system command (cmd.exe or /bin/sh).");
			Logger.logException(f);
			throw f;					
		}

		// Final command
		ArrayList<String> finalCmd = new ArrayList<String>();
		finalCmd.addAll(Arrays.asList(shellCmd));
		
		// Adding tip.user.pass
		String tipPwd = installerProxy.substitute("$tip.user.pass$");
		// The password reaches Ant as a property through a file that only this user can read, so
		// it does not show in the process list; the file is deleted once Ant has run.
		File tipPwdFile = Utils.createPropertyFile("tip.user.pass", tipPwd);
				
		// Ant arguments
		options = new String[]{ant.getName(), buildfileOption, buildfileLoc, target2Call, "-propertyfile", tipPwdFile.getPath()};
			
		
		finalCmd.addAll(Arrays.asList(options));
		
		//This is for debugging purpose
		String cmmd = "";
		for(String var:finalCmd)
		{
			cmmd += " " + var;
		}			
		Logger.logTraceInfo(className, methodName, "command : " + Utils.hideSecureContent(cmmd));			

		String message = Utils.getDisplayname(ip, repName, "");
		try {
			toReturn = CommandRunner.runANTCommand(ip, finalCmd.toArray(new String[finalCmd.size()]),
					ant.getParent(), actionID, message);
		} finally {
			tipPwdFile.delete();
		}
	
		Logger.logExit(className, methodName, "");
		return toReturn;
	}
}
