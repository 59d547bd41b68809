package utils;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommandRunner {

	public final static String COPYRIGHT=  
		"Northwind Confidential" + "\n" + 
		"OCO Source Materials" + "\n" + 
		"xxxx-xxx" + "\n" + 
		"(C) Copyright Northwind Ltd. 2011.  All rights reserved." + "\n" + 
		"The source code for this program is not published or otherwise" + "\n" + 
		"divested of its trade secrets, irrespective of what has been" + "\n" + 
		"deposited with the U.S. Copyright Office." + "\n" + "\n";
	
	private static final String className = CommandRunner.class.getName();
	
	/** 
	 * Runs a trcmd command and parses its output as TCR command output.
	 * 
	 * @param proxy A reference to the installer proxy. 
	 * @param command The command and its arguments.
	 * @param currentWorkDir Working directory of the process.
	 * @param actionName Name of the action the command belongs to.
	 * @param resourceName Name of the resource the command acts on.
	 * 
	 * @return Exit value of the process. 
	 */
	public static int runTCRCommand(InstallerProxy proxy, String command[], 
										 String currentWorkDir, 
										 String actionName, String resourceName) 
										throws Exception {		
		
		// A null environment makes the child inherit this process's environment; "CMD" routes
		// output to the trcmd message parser.
		return runCommand(proxy, command, null, currentWorkDir, actionName, resourceName, "CMD");
	}

	/**
	 * Runs an Ant command with JAVACMD added to the environment and parses its output as Ant output.
	 * 
	 * @param proxy A reference to the installer proxy.
	 * @param command The command and its arguments.
	 * @param currWorkDir Working directory of the process.
	 * @param actionName Name of the action the command belongs to.
	 * @param resourceName Name of the resource the command acts on.
	 * @return Exit value of the process.
	 * @throws Exception
	 */
	public static int runANTCommand(InstallerProxy proxy, String command[],
			String currWorkDir, String actionName, String resourceName)
			throws Exception {

		return runCommand(proxy, command, createEnvpArray(proxy), currWorkDir,
				actionName, resourceName, "ANT");
	}
	
	/**
	 * Copies the current environment and adds JAVACMD pointing to the installer's Java executable.
	 * 
	 * @param proxy A reference to the installer proxy.
	 * @return The environment as name=value entries.
	 */
	private static String[] createEnvpArray(InstallerProxy proxy) {
		// The ANT environment is a full copy of the current one plus JAVACMD, since passing any
		// envp array replaces the inherited environment entirely.
		Map<String, String> envMap = System.getenv();
		// Sized one larger to hold the added JAVACMD entry.
		List<String> envList = new ArrayList<String>(envMap.size() + 1);

		for (Map.Entry<String, String> entry : envMap.entrySet()) {
			envList.add(entry.getKey() + "=" + entry.getValue());
		}

		String javaCommand = proxy.substitute("$JAVA_EXECUTABLE$");
		// If JAVACMD already exists in the environment both entries are passed; which one the
		// child sees is platform-dependent.
		envList.add("JAVACMD=" + javaCommand);

		return envList.toArray(new String[] {});
	}
	
	/**
	 * 
	 * @param proxy  A reference to the installer proxy. 
	 * @param command The command and its arguments.
	 * @param currentWorkDir Working directory of the process.
	 * @param envp Environment of the process, or null to inherit it.
	 * @param actionName Name of the action the command belongs to.
	 * @param resourceName Name of the resource the command acts on.
	 * @param commandSrc Origin of the command: ANT or CMD
	 * 
	 * @return Exit value of the process.
	 * @throws Exception
	 */
	private static int runCommand(InstallerProxy proxy, String command[],
			String envp[], String currentWorkDir,
			 String actionName, String resourceName,
			 String commandSrc) 
		throws Exception {
		
		final String methodName = "runCommand";
		Logger.logEnter(className, methodName, "");
		int resultVal = 0;
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command, envp, new File(
					currentWorkDir));
			// Both streams are drained on their own threads before waiting; an undrained pipe can
			// fill and block the child, so waitFor would never return.
			StreamEater stdoutEater = new StreamEater(proxy, process.getInputStream(),
					"OUTPUT", actionName, resourceName, commandSrc);
			StreamEater stderrEater = new StreamEater(proxy, process.getErrorStream(),
					"ERROR", actionName, resourceName, commandSrc);
			stdoutEater.start();
			stderrEater.start();
			// waitFor returns when the process exits, not when the eaters finish, so both are
			// joined before the caller reads the IA variables they set.
			resultVal = process.waitFor();
			stdoutEater.join();
			stderrEater.join();
			Logger.traceOut(className + "." + methodName
					+ " - Command execution finished with result: " + resultVal);
		} catch (IOException ioe) {
			// The failure is recorded against the action and resource before rethrowing, so
			// callers see both the status and the exception.
			Utils.setActionStatus(proxy, actionName, resourceName, ioe);
			Logger.logException(ioe);
			throw ioe;
		} catch (InterruptedException ie) {
			Utils.setActionStatus(proxy, actionName, resourceName, ie);
			Logger.logException(ie);
			throw ie;
		}

		Logger.logExit(className, methodName, "");
		return resultVal;
	}
	
	
	/**
	 * 
	 * @param proxy  A reference to the installer proxy. 
	 * @param command The command and its arguments.
	 * @param currentWorkDir Working directory of the process.
	 * @param trcmdPurpose Why the command is called
	 */
	public static void runTCRCommand(InstallerProxy proxy, String command[], 
										 String currentWorkDir, 
										 ReportUtils.TrcmdPurpose trcmdPurpose) {
		
		// Unlike the other overload this one swallows exec and interrupt failures and does not
		// return the exit value.
		runCommand(proxy, command, currentWorkDir, trcmdPurpose);
	}
	
	
	/**
	 * 
	 * @param proxy A refrence to the installer proxy.
	 * @param command The command and its arguments.
	 * @param currentWorkDir Working directory of the process.
	 * @param trcmdPurpose A constant describing the purpose of trcmd calling.
	 */
	private static void runCommand(InstallerProxy proxy, String command[],
			String currentWorkDir, ReportUtils.TrcmdPurpose trcmdPurpose) {
		
		final String methodName = "runCommand";
		Logger.logEnter(className, methodName, "");
	
		try {
			Runtime runtime = Runtime.getRuntime();
			// A null envp lets the child inherit this process's environment.
			Process process = runtime.exec(command, null, new File(
					currentWorkDir));
			StreamEater stdoutEater = new StreamEater(proxy, process.getInputStream(),
					"OUTPUT", trcmdPurpose);
			StreamEater stderrEater = new StreamEater(proxy, process.getErrorStream(),
					"ERROR", trcmdPurpose);
			stdoutEater.start();
			stderrEater.start();
			int resultVal = process.waitFor();
			stdoutEater.join();
			stderrEater.join();
			Logger.traceOut(className + "." + methodName
					+ " - Command execution finished with result: " + resultVal);
		} catch (IOException ioe) {
			Logger.logException(ioe);
		} catch (InterruptedException ie) {
			// The interrupt is logged only; the thread's interrupted status is not restored.
			Logger.logException(ie);
		}

		Logger.logExit(className, methodName, "");
	}
}
