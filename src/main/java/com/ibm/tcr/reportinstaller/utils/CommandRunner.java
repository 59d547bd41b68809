package com.ibm.tcr.reportinstaller.utils;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class with functions to run commands
 */
public class CommandRunner {

    public static final String COPYRIGHT = "Examplesoft Confidential" + "\n"
    + "OCO Source Materials" + "\n" + "xxxx-xxx" + "\n"
    + "(C) Copyright Examplesoft Inc. 2011.  All rights reserved." + "\n"
    + "The source code for this program is not published or otherwise" + "\n"
    + "divested of its trade secrets, irrespective of what has been" + "\n"
    + "deposited with the U.S. Copyright Office." + "\n" + "\n";

    private static final String className = "utils.CommandRunner"; //$NON-NLS-1$

    /**
     * Runs a command
     * 
     * @param proxy
     *            installer proxy
     * @param commandArgs
     *            arguments for the command to run
     * @param dirPath
     *            path where the command must be run
     * @param name
     *            name of the variable for which result to save
     * @param className
     *            name of the class
     * @return the exit value of the command
     * @throws Exception
     */
    public static int runTCRCommand(InstallerProxy proxy,
            String[] commandArgs, String dirPath, String name,
            String className) throws Exception {
        // A null environment makes the child process inherit this process's environment.
        return runCommand(proxy, commandArgs, null, dirPath, name, className, "CMD"); //$NON-NLS-1$
    }

    /**
     * Runs an ANT command
     * 
     * @param proxy
     *            installer proxy
     * @param commandArgs
     *            arguments for the command to run
     * @param antPath
     *            path where the command must be run; its parent is used as
     *            ANT_HOME
     * @param name
     *            name of the variable for which result to save
     * @param className
     *            name of the class
     * @return the exit value of the command
     * @throws Exception
     */
    public static int runANTCommand(InstallerProxy proxy,
            String[] commandArgs, String antPath, String name,
            String className) throws Exception {
        // The child gets the full current environment plus JAVACMD, ANT_HOME and CLASSPATH
        // overrides.
        String[] env = createEnvpArrayForAnt(proxy, antPath);
        return runCommand(proxy, commandArgs, env, antPath, name, className, "ANT"); //$NON-NLS-1$
    }

    private static String[] createEnvpArrayForAnt(InstallerProxy proxy,
            String antCommand) throws IOException {
        final String traceMethod = "createEnvpArrayForAnt"; //$NON-NLS-1$

        Map<String, String> currentEnv = System.getenv();
        Map<String, String> env = new HashMap<String, String>(currentEnv);
        String jvmPath = "$JAVA_EXECUTABLE$"; //$NON-NLS-1$
        jvmPath = proxy.substitute(jvmPath);
        env.put("JAVACMD", jvmPath); //$NON-NLS-1$
        Logger.logTraceInfo(className, traceMethod,
                "Setting environment variable: " //$NON-NLS-1$
                + "JAVACMD to value: " + jvmPath); //$NON-NLS-1$
        
        File ant = new File(antCommand);
        // antPath points at the ant launcher, so its parent directory becomes ANT_HOME; for
        // "/opt/ant/ant" that is "/opt/ant".
        String antHome = ant.getParent();
        env.put("ANT_HOME", antHome); //$NON-NLS-1$
        Logger.logTraceInfo(className, traceMethod,
                "Setting environment variable: " //$NON-NLS-1$
                + "ANT_HOME to value: " + antHome); //$NON-NLS-1$
        
        File antLibPath = new File(antHome + File.separator + "lib"); //$NON-NLS-1$
        
        String currentCLASSPATH = currentEnv.get("CLASSPATH"); //$NON-NLS-1$
        StringBuilder antCLASSPATH = new StringBuilder();
        // Jars in ANT_HOME/lib come first on CLASSPATH, ahead of the inherited value. listFiles
        // returns null when the lib directory is missing, which makes this loop throw.
        for (File jar : antLibPath.listFiles(new JarFileFilter())) {
            antCLASSPATH.append(jar.getCanonicalPath()).append(
                    File.pathSeparator);
        }
        // With no CLASSPATH in the environment only the jars are given.
        if (currentCLASSPATH != null) {
            antCLASSPATH.append(currentCLASSPATH);
        }
        env.put("CLASSPATH", antCLASSPATH.toString()); //$NON-NLS-1$
        Logger.logTraceInfo(className, traceMethod,
                "Setting environment variable: " //$NON-NLS-1$
                + "CLASSPATH to value: " + antCLASSPATH.toString()); //$NON-NLS-1$

        List<String> envList = new ArrayList<String>(env.size());
        for (Map.Entry<String, String> entry : env.entrySet()) {
            envList.add(entry.getKey() + "=" //$NON-NLS-1$
                    + entry.getValue());
        }

        // Entries are in "KEY=value" form, as Runtime.exec expects for envp.
        return envList.toArray(new String[0]);
    }

    private static int runCommand(InstallerProxy proxy,
            String[] commandArgs, String[] envp, String dirPath, String name,
            String className, String purposeType) throws Exception {

        final String traceMethod = "runCommand"; //$NON-NLS-1$
        Logger.logEnter(CommandRunner.className, traceMethod, ""); //$NON-NLS-1$
        try {
            Runtime r = Runtime.getRuntime();
            Process commandRunnerProcess = r.exec(commandArgs, envp,
                    new File(dirPath));

            // Both streams are drained on their own threads so the child cannot block on a full
            // output pipe before waitFor returns; both threads are joined so the results they set
            // are in place before the caller reads them.
            StreamEater stdoutEater = new StreamEater(proxy, commandRunnerProcess
                    .getInputStream(), "OUTPUT", name, className, purposeType); //$NON-NLS-1$
            StreamEater stderrEater = new StreamEater(proxy, commandRunnerProcess
                    .getErrorStream(), "ERROR", name, className, purposeType); //$NON-NLS-1$
            stdoutEater.start();
            stderrEater.start();
            int exitValue = commandRunnerProcess.waitFor();
            stdoutEater.join();
            stderrEater.join();
            Logger.traceOut(CommandRunner.className + "." + traceMethod //$NON-NLS-1$
                    + " - Command execution finished with" //$NON-NLS-1$
                    + " result: " + exitValue); //$NON-NLS-1$

            Logger.logExit(CommandRunner.className, traceMethod, ""); //$NON-NLS-1$
            return exitValue;
        } catch (IOException ioe) {
            Utils.setActionStatus(proxy, name, className, ioe);
            Logger.logException(ioe);
            throw ioe;
        } catch (InterruptedException e) {
            Utils.setActionStatus(proxy, name, className, e);
            Logger.logException(e);
            throw e;
        }
    }

    /**
     * Runs a command
     * 
     * @param proxy
     *            installer proxy
     * @param commandArgs
     *            arguments for the command to run
     * @param dirPath
     *            path where the command must be run
     * @param purpose
     *            purpose of the command
     */
    public static void runTCRCommand(InstallerProxy proxy,
            String[] commandArgs, String dirPath, ReportUtils.TrcmdPurpose purpose) {
        runCommand(proxy, commandArgs, dirPath, purpose);
    }

    /**
     * Unlike the other overload, this one swallows IO and interrupt failures after logging them
     * and does not report the exit value.
     */
    private static void runCommand(InstallerProxy proxy,
            String[] commandArgs, String dirPath, ReportUtils.TrcmdPurpose purpose) {
        
        final String traceMethod = "runCommand"; //$NON-NLS-1$
        Logger.logEnter(CommandRunner.className, traceMethod, ""); //$NON-NLS-1$
        
        try {
            Runtime r = Runtime.getRuntime();
            Process commandRunnerProcess = r.exec(commandArgs, null,
                    new File(dirPath));
        
            StreamEater stdoutEater = new StreamEater(proxy, commandRunnerProcess
                    .getInputStream(), "OUTPUT", purpose); //$NON-NLS-1$
            StreamEater stderrEater = new StreamEater(proxy, commandRunnerProcess
                    .getErrorStream(), "ERROR", purpose); //$NON-NLS-1$
            stdoutEater.start();
            stderrEater.start();
            int exitValue = commandRunnerProcess.waitFor();
            stdoutEater.join();
            stderrEater.join();
            Logger.traceOut(className + "." + traceMethod //$NON-NLS-1$
                    + " - Command execution finished with" //$NON-NLS-1$
                    + " result: " + exitValue); //$NON-NLS-1$
        } catch (IOException ioe) {
            Logger.logException(ioe);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        
        Logger.logExit(CommandRunner.className, traceMethod, ""); //$NON-NLS-1$
    }

    private static class JarFileFilter implements FileFilter {
        public boolean accept(File pathname) {
            String filePath = pathname.getName();
            // A name without a dot is compared whole, so a file named "jar" is also accepted.
            String extension = filePath.substring(filePath.lastIndexOf(".") + 1, //$NON-NLS-1$
                    filePath.length());
            if (extension.equalsIgnoreCase("jar")) { //$NON-NLS-1$
                return true;
            }

            return false;
        }
    }
}
