/*
 * Static helpers for the report installer: most methods build an installer variable name, wrap it
 * in dollar signs, resolve it with substitute on an InstallerProxy or VariableAccess, then split,
 * check or default the text. The rest cover file copying, OS checks and version arithmetic.
 * setActionStatus appends to a per-name EXEC_RESULT variable, so repeated calls build up a record
 * in the installer's state. checkSupported only ever writes false into the caller's map, so a
 * caller that wants an all-or-none verdict across several reports must put the starting values in
 * the map itself.
 */
package com.ibm.tcr.reportinstaller.utils;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.ServiceAccess;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class Utils {
	public static final String COPYRIGHT = "Acme Software Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright Acme Software Ltd. 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n\n";
	/**
	 * Class tag passed to many of the Logger calls; some methods pass Utils.class.getName() or
	 * toString() instead.
	 */
	private static String className = "Utils.class"; //$NON-NLS-1$

	/**
	 * Keys into the map given to checkSupported: ALL_REPORTS_SUPPORTED is set false when a report
	 * needs a newer version, NONE_REPORTS_SUPPORTED is set false when a report fits.
	 */
	public static String ALL_REPORTS_SUPPORTED = "ALL_REPORTS_SUPPORTED";
	public static String NONE_REPORTS_SUPPORTED = "NONE_REPORTS_SUPPORTED";

	/**
	 * Returns the lower-cased text after the last dot, so "Report.XML" gives "xml" and "a.tar.gz"
	 * gives "gz". Returns null when there is no dot, the dot is the first character (".profile")
	 * or the dot is the last character ("name.").
	 */
	public static String getExtension(File file) {
		String ext = null;
		String s = file.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public static String getUserName() {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}

	public static String getUserHome() {
		return System.getProperty("user.home"); //$NON-NLS-1$
	}

	private static final String PROGRAMFILES64 = "ProgramFiles(x86)";

	/**
	 * Treats the system as 64-bit only when the ProgramFiles(x86) environment variable is set and
	 * names an existing directory, so outside Windows it normally returns false.
	 */
	public static boolean is64BitSystem(InstallerProxy instProxy) {

		String methodName = "is64BitSystem";
		Logger.logEnter(Utils.class.getName(), methodName, ""); // //$NON-NLS-1$

		String pf = System.getenv(PROGRAMFILES64);
		if (!isEmptyString(pf)) {
			if (isDirectory(pf)) {
				Logger.logExit(Utils.class.getName(), methodName, ""); // //$NON-NLS-1$
				return true;
			}
		}
		Logger.logExit(Utils.class.getName(), methodName, ""); // //$NON-NLS-1$
		return false;
	}

	public static String getCurrentDirectory() {
		return System.getProperty("user.dir"); //$NON-NLS-1$
	}

	/**
	 * Null, "" and whitespace-only strings such as "  " all count as empty.
	 */
	public static boolean isEmptyString(String s) {
		if (s == null)
			return true;
		if (s.trim().equals(""))
			return true;

		return false;

	}

	public static boolean isDirectory(String s) {
		return (new File(s)).isDirectory();
	}

	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	/**
	 * Detects Windows by its backslash path separator rather than by the OS name.
	 */
	public static boolean isWindows() {
		if (File.separatorChar == '\\')
			return true;

		return false;

	}

	/**
	 * Returns null when obj is null or not a String. Only the whole string is trimmed, so "a, b"
	 * gives "a" and " b". split drops trailing empty entries, and an empty string gives a
	 * one-element array holding "".
	 */
	public static String[] parseByCommas(Object obj, InstallerProxy instProxy) {
		Logger.logEnter(Utils.class.toString(), "parseByCommas", "");

		String[] result = null;
		if (obj != null && (obj instanceof String)) {

			String objs = (String) obj;
			Logger.logTraceInfo(className, "parseByCommas", "parseByCommas: "
					+ objs);
			result = objs.trim().split(",");
		}

		Logger.logExit(Utils.class.toString(), "parseByCommas", "");

		return result;
	}

	public static void copyFile(File in, File out) throws IOException {
		// Both streams are closed also when opening the output, a read or a write throws.
		try (InputStream is = new FileInputStream(in);
				OutputStream os = new FileOutputStream(out)) {

			byte[] buffer = new byte[1024];
			int length;
			// A read of 0 also ends the loop.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		}
	}

	/**
	 * Recurses through directories and copies each leaf with copyFile, which overwrites an
	 * existing target. mkdir creates only the last level, so out's parent must already exist. If
	 * in is a plain file, it is copied straight to out.
	 */
	public static void copyFolder(File in, File out) throws IOException {

		if (in.isDirectory()) {
			if (!out.exists())
				out.mkdir();
			String[] children = in.list();
			for (int i = 0; i < children.length; i++) {
				copyFolder(new File(in, children[i]), new File(out,
						children[i]));
			}
		} else {
			copyFile(in, out);
		}
	}

	/**
	 * Writes the property into a new temporary file that only the current user can read, to be
	 * handed to Ant's -propertyfile option so that a password stays off the command line. The
	 * caller deletes the file once Ant has run.
	 */
	public static File createPropertyFile(String name, String value) throws IOException {
		File file = Files.createTempFile("ant", ".properties").toFile();
		Properties properties = new Properties();
		properties.setProperty(name, value);
		try (OutputStream os = new FileOutputStream(file)) {
			// Properties.store escapes special characters in the key and value, so the value is
			// read back unchanged when the file is loaded as properties.
			properties.store(os, null);
		}
		return file;
	}

	/**
	 * Reads "<fileId>.build.file" (fileId "rep1" gives "$rep1.build.file$") and removes quotes and
	 * outer spaces. It returns the file's parent directory only when the path names an existing
	 * file whose name contains "build.xml". Every other case logs an error and returns null.
	 */
	public static String obtainRepLocation(String fileId, InstallerProxy proxy) {
		String methodName = "obtainRepLocation"; //$NON-NLS-1$
		String var = String.format("%s.build.file", fileId); //$NON-NLS-1$
		String buildFileSource = proxy.substitute("$" + var + "$"); //$NON-NLS-1$ //$NON-NLS-2$
		String repLocation = null;
		String trimBuildFileName = buildFileSource.replaceAll("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$

		if (!trimBuildFileName.equalsIgnoreCase("")) {
			File buildFile = new File(trimBuildFileName);
			if (buildFile != null) {
				if (buildFile.isFile()) {
					// This is a substring test, so a name like "old_build.xml.bak" also passes.
					// getParent returns null for a bare relative name with no directory part.
					if (buildFile.getName().contains("build.xml")) { //$NON-NLS-1$
						repLocation = buildFile.getParent();
					} else {
						Logger.logTraceError(className, methodName,
								"variable [" + var
										+ "] points to wrong file (file name:"
										+ buildFile.getName() + ").");
					}

				} else {
					Logger.logTraceError(className, methodName, "variable ["
							+ var + "] does not point to file (value="
							+ buildFile.getPath() + ").");
				}
			} else {
				Logger.logTraceError(className, methodName, "variable [" + var
						+ "] does not point to valid file or directory (value="
						+ trimBuildFileName + ").");
			}
		} else {
			Logger.logTraceError(className, methodName, "variable [" + var
					+ "] is empty, cannot obtain report location.");
		}

		return repLocation;
	}

	public static String[] getSelectedReports(InstallerProxy proxy) {

		String variableName = "$SELECTED_FEATURES_LIST$"; //$NON-NLS-1$
		// Entries are not trimmed, and an empty feature list gives a single empty-string element
		// rather than an empty array.
		String[] names = proxy.substitute(variableName).split("\\,"); //$NON-NLS-1$

		return names;
	}

	/**
	 * Returns null when the variable resolves to an empty string, otherwise the comma-separated
	 * script names.
	 */
	public static String[] getDBScripts(VariableAccess var) {
		String dbScriptStr = var.substitute("$db.scripts$"); //$NON-NLS-1$

		String[] dbScripts = null;

		if (dbScriptStr != null) {
			if (dbScriptStr.length() == 0) {
				return null;
			}
			dbScripts = dbScriptStr.split(","); //$NON-NLS-1$
		}
		return dbScripts;
	}

	/**
	 * Like proxy.substitute, but an empty result is logged and raised as a
	 * NonfatalInstallException. The finally block writes the exit log line on both the normal and
	 * the throwing path. cName is used only as the class tag in the log.
	 */
	public static String substitute(InstallerProxy proxy, String name, String cName)
			throws InstallException {

		String methodName = "substitute"; //$NON-NLS-1$
		Logger.logEnter(cName, methodName, ""); //$NON-NLS-1$

		// Make sure we resolve the path
		String value = null;

		try {
			value = proxy.substitute(name);
			if (value.equals("")) {
				NonfatalInstallException ie = new NonfatalInstallException(
						"Cannot find property variable: " + name); //$NON-NLS-1$
				Logger.logException(ie);
				Logger.logTraceError(cName, methodName, methodName + " : " //$NON-NLS-1$
						+ name + " is null"); //$NON-NLS-1$
				
				throw ie;
			}

			Logger.logTraceInfo(cName, methodName, "IA variable " + name //$NON-NLS-1$
					+ " successfully resolved"); //$NON-NLS-1$

		} finally {
			Logger.logExit(cName, methodName, ""); //$NON-NLS-1$
		}
		return value;
	}

	public static String getDelimiterSeparatedList(File[] list,
			String delimiter) {
		// An empty array, or one holding only nulls, gives "". For example, [a, null, b] with ";"
		// gives "a;b".
		String result = ""; //$NON-NLS-1$
		for (int i = 0; i < list.length; i++) {
			// The delimiter is added only after the first path, so null entries add nothing.
			if (list[i] != null) {
				if (result.length() == 0)
					result = list[i].getPath();
				else {
					result += delimiter + list[i].getPath();
				}
			}
		}
		return result;
	}

	
	
	/**
	 * Returns the given argument string, concealing secure information
	 * @param args
	 * @return
	 */
	public static String hideSecureContent(String args) {
		// Each whitespace-separated token is appended with a leading space, so the result starts
		// with a space and the original spacing is lost. For example, "-user bob odaPassword=x"
		// gives " -user **** odaPassword=****".
		String hidedArgs = ""; //$NON-NLS-1$
		boolean isHideNext = false;
		List<String> securedSecrets = new ArrayList<String>();
		securedSecrets.add("-user"); //$NON-NLS-1$
		securedSecrets.add("-password"); //$NON-NLS-1$
		securedSecrets.add("-dblogin"); //$NON-NLS-1$
		securedSecrets.add("-dbpassword"); //$NON-NLS-1$

		String[] argsTokens = args.split("\\s+"); //$NON-NLS-1$
		for (String argToken : argsTokens) {

			// Set by the flag check below, so the token right after "-user", "-password",
			// "-dblogin" or "-dbpassword" is replaced whole.
			if (isHideNext) {
				argToken = "****"; //$NON-NLS-1$
				isHideNext = false;
			} else {
				if (argToken.startsWith("odaUser") //$NON-NLS-1$
						|| argToken.startsWith("odaPassword")) { //$NON-NLS-1$
					// Keeps only the text before the first "=". A token with no "=" such as
					// "odaUserX" still becomes "odaUserX=****".
					String[] argpart = argToken.split("="); //$NON-NLS-1$
					argToken = argpart[0] + "=" + "****"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if (securedSecrets.contains(argToken)) {
				// hide next token
				isHideNext = true;
				hidedArgs += " " + argToken; //$NON-NLS-1$
			} else {
				// java -D property for dbuserpass
				if (argToken.matches("-D.*\\.?user\\.pass=.*")) { //$NON-NLS-1$
					String[] argpart = argToken.split("="); //$NON-NLS-1$
					hidedArgs += " " + argpart[0] + "=" + "****"; //$NON-NLS-1$ //$NON-NLS-2$
				} else
					hidedArgs += " " + argToken; //$NON-NLS-1$
			}
		}
		return hidedArgs;

	}

	public static int convertToInt(String vrmfBuild) {
		// Missing low parts count as zero, so "2.1" gives 2010000. A part above 99 carries into
		// the next place, so the ordering holds only for parts 0 to 99. A non-numeric part throws
		// NumberFormatException to the caller.
		String[] values = vrmfBuild.split("\\."); //$NON-NLS-1$
		int counter = 0;
		int vrmf = 0;
		int multiply = 3;
		// Each part takes two decimal digits and the first part weighs most, so "2.1.1.0" gives
		// 2010100 and the values order as the versions do.
		for (int i = 0; i < values.length; i++) {
			vrmf += Integer.parseInt(values[i]) * (int) Math.pow(100, multiply - counter);
			counter += 1;
		}

		Logger.traceOut("VRMF has been converted to " + vrmf); //$NON-NLS-1$
		return vrmf;
	}

	/**
	 *  Returns:
	 *   -1 if ver < ver2
	 *    0 if ver == ver2 
	 *    1 if ver > ver2
	 * 
	 * @param ver
	 * @param ver2
	 * @return
	 */
	public static int compareVersions(String ver, String ver2) {
		// Parts are compared as integers, so "1.10" is greater than "1.9". When all shared parts
		// are equal, the version with more parts wins, so "1.0" against "1" returns 1. A part that
		// fails to parse is logged and the loop moves on to the next part.
		String[] ver1Array = ver.split("\\."); //$NON-NLS-1$
		String[] ver2Array = ver2.split("\\."); //$NON-NLS-1$
		int min = Math.min(ver1Array.length, ver2Array.length);
		for (int i = 0; i < min; i++) {
			try {
				if (Integer.parseInt(ver1Array[i]) > Integer
						.parseInt(ver2Array[i])) {
					return 1;
				} else if (Integer.parseInt(ver1Array[i]) < Integer
						.parseInt(ver2Array[i])) {
					return -1;
				}
					
				
			} catch (NumberFormatException e) {
				new FatalInstallException(
						"Version given is not in the required format: v.r.m.f: " + //$NON-NLS-1$
								" ver: " + ver + "ver2: " + ver2); //$NON-NLS-1$ //$NON-NLS-2$
				Logger.logException(e);

			}
		}
		if (ver1Array.length > ver2Array.length) {
			return 1;
		} else if (ver1Array.length < ver2Array.length) {
			return -1;
		} else
			return 0;
	}

	public static void setActionStatus(InstallerProxy proxy, String name, String actionName, Exception e) {
		
		// Records the action as FAILED, with the exception's message as the detail.
		setActionStatus(proxy, name, actionName, "FAILED", e.getMessage());

		
	}
	
	public static void setActionStatus(InstallerProxy proxy, String name, String actionName, String actionStatus, String actionMessage) {
		
        // Builds "<name>.EXEC_RESULT" and appends one "action;status;message@" entry to its
        // current value. For example, name "rep1", action "deploy", status "OK" and message "done"
        // append "deploy;OK;done@".
        String variable = name + "." + "EXEC_RESULT"; //$NON-NLS-1$ //$NON-NLS-2$
        
        String value = proxy.substitute("$" + variable + "$"); //$NON-NLS-1$ //$NON-NLS-2$
        String entry = actionName + ";" + actionStatus + ";" + actionMessage + "@"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        value = value + entry;
        proxy.setVariable(variable, value);
		
		
	}

	/**
	 * @param proxy
	 * @return true if the install is run with -i silent
	 */
	public static boolean isSilent(VariableAccess proxy) {

		// INSTALLER_UI is compared to "SILENT" ignoring case.
		if (proxy.substitute("$INSTALLER_UI$").equalsIgnoreCase( //$NON-NLS-1$
				"SILENT")) //$NON-NLS-1$
			return true;

		return false;

	}

	/**
	 * 
	 * Returns the value of the code's description variable, or defValue
	 * when the variable is not set.
	 * 
	 * @param instProxy
	 * @param code
	 * @param defValue
	 * @return
	 */
	public static String getDescription(CustomCodePanelProxy instProxy,
			String code, String defValue) {

		String methodName = "getDescription"; //$NON-NLS-1$
		Logger.logEnter(className, methodName, "code : " + code); // //$NON-NLS-1$

		String varName = code + ".description"; //$NON-NLS-1$
		Logger.logEnter(className, methodName, "obtaining variable " + varName); // //$NON-NLS-1$
		String des = null;
		// Reads the raw variable with getVariable instead of substitute. Only an unset (null)
		// variable gives defValue, and an empty value is returned as it is.
		Object o = instProxy.getVariable(varName);
		if (o != null)
			des = o.toString();
		else
			return defValue;

		return des;
	}

	/**
	 * Resolves "<code>.displayname" and falls back to defValue when the result is empty. The
	 * overload below does the same through an InstallerProxy.
	 */
	public static String getDisplayname(CustomCodePanelProxy instProxy,
			String code, String defValue) {

		String methodName = "getDisplayName"; // //$NON-NLS-1$
		Logger.logEnter(className, methodName, ""); //$NON-NLS-1$
		String varName = code + ".displayname"; //$NON-NLS-1$

		Logger.logTraceInfo(className, methodName, "obtaining variable " //$NON-NLS-1$
				+ varName);
		String des = instProxy.substitute("$" + varName + "$");
		if (des.length() == 0)
			des = defValue;

		Logger.logExit(className, methodName, ""); //$NON-NLS-1$

		return des;
	}

	public static String getDisplayname(InstallerProxy instProxy,
			String code, String defValue) {

		String methodName = "getDisplayName"; // //$NON-NLS-1$
		Logger.logEnter(className, methodName, ""); //$NON-NLS-1$
		String varName = code + ".displayname"; //$NON-NLS-1$

		Logger.logTraceInfo(className, methodName, "obtaining variable " //$NON-NLS-1$
				+ varName);
		String des = instProxy.substitute("$" + varName + "$");
		if (des.length() == 0)
			des = defValue;

		Logger.logExit(className, methodName, ""); //$NON-NLS-1$

		return des;
	}
	
	public static String getDataSourceName(int cfgcount, InstallerProxy proxy) {
		
		// Builds the data-source name variable for configuration number cfgcount, so 2 gives
		// "cognos.ds.2.name".
		String dsName = String.format("cognos.ds.%s.name", cfgcount);
		return proxy.substitute("$"+dsName+"$");
	}

	
	/**
	 * Chooses the Windows or Unix command variable from the path separator. The command is split
	 * on whitespace, so each word becomes a separate array element.
	 */
	public static String[] obtainShellCmd(InstallerProxy proxy) {
		
		String variable;
		if (isWindows())
			variable = "$cmd.windows$";
		else
			variable = "$cmd.unix$";
		return proxy.substitute(variable).split("\\s+");
		
	}

	public static String obtainTCRCmd(InstallerProxy proxy) {
		
		String variable;
		// Every non-Windows system reads the linux variable.
		if (isWindows())
			variable = "$windows.tcr.command.cmd$";
		else
			variable = "$linux.tcr.command.cmd$";
		return proxy.substitute(variable);
		
	}

	
	public static String getAntLocation(InstallerProxy proxy) {

		String launcherVariable;
		if (isWindows())
			launcherVariable =  "ant" + ".windows" + ".launcher";
		else
			launcherVariable =  "ant" + ".unix" + ".launcher";
		
		String antPath = proxy.substitute("$"+launcherVariable+"$");
		String extdir = proxy.substitute("$EXTRACTOR_DIR$");
		return String.format(ReportUtils.ANT_PATH, extdir, antPath);
		
	}
	
	/**
	 * Returns true ,if the tcr version is supported to given report
	 * 
	 * @return
	 */
	public static boolean checkSupported(String reportName, String foundTcrVersion, Map<String, Boolean> isFullySupportedResult, Object obj) {
		String methodName = "checkSupported";
		// obj is cast to both interfaces, so it must implement ServiceAccess and VariableAccess or
		// this line throws ClassCastException.
		ServiceAccess instProxy = (ServiceAccess) obj;
		VariableAccess proxy = (VariableAccess) obj;
		Logger.logEnter(className, methodName, "");

		// obtain report version
		String varName = "$" + reportName + ".version" + "$";
		String reportVersion = proxy.substitute(varName);
		boolean result = true;

		Logger.logTraceInfo(className, methodName, "Compare tcr version["
				+ foundTcrVersion + "] and report version[" + reportVersion + "]");

		// If either version string is empty, the report counts as supported and the map is left
		// unchanged.
		if (reportVersion.length() > 0 && foundTcrVersion.length() > 0) {
			try {

				float convertReportVersion = convertVersionToFloat(
						reportVersion, instProxy);
				float convertTcrVersion = convertVersionToFloat(
						foundTcrVersion, instProxy);

				Logger.logTraceInfo(className, methodName,
						"Compare tcr version[" + convertTcrVersion
								+ "] and report version["
								+ convertReportVersion + "]");

				// Only the first two parts are compared, through convertVersionToFloat. Report
				// "8.2" (8002) against TCR "8.1.5" (8001) is unsupported, while report "8.1.3"
				// against TCR "8.1" (both 8001) is supported. A report version that fails to parse
				// becomes -1 and so never exceeds a parsed TCR version.
				if (convertReportVersion > convertTcrVersion) {
						Logger.logTraceInfo(className, methodName,
								"Version of the report " + reportName
										+ " is " + reportVersion
										+ " and is not supported of TCR version "
										+ foundTcrVersion);													
						result = false;
						isFullySupportedResult.put(ALL_REPORTS_SUPPORTED, false);
				} else {
					isFullySupportedResult.put(NONE_REPORTS_SUPPORTED, false);
				}

			} catch (NumberFormatException e) {
				Logger.traceErr("NumberFormatException occured while parsing version of the report: "
								+ reportName + ".");
			}
		} else {
			Logger.logTraceInfo(className, methodName,
					"Version for report " + reportName
							+ " was not found. Assuming it is "
							+ "a supported version.");
		}
		Logger.logExit(className, methodName, "");

		return result;
	}

	/**
	 * Keeps only the first two parts, the first weighing a thousand times the second, so "8.1.3"
	 * becomes 8001f, "8" becomes 8000f and "8.10" (8010f) is higher than "8.9" (8009f). Returns -1
	 * when parsing fails or the string has no parts.
	 */
	private static float convertVersionToFloat(String reportVersion,
			ServiceAccess instProxy) {
		String methodName = "convertVersionToFloat";
		float version = -1;
		String[] verParts = reportVersion.split("\\.");
		try {

			// Parts after the second are ignored, and "" still gives one part, so
			// Float.parseFloat("") throws and the value stays -1.
			if (verParts.length >= 2) {

				version = Float.parseFloat(verParts[0]) * 1000 + Float.parseFloat(verParts[1]);
			} else if (verParts.length == 1) {

				version = Float.parseFloat(verParts[0]) * 1000;
			}

		} catch (NumberFormatException e) {
			Logger.logTraceError(className, methodName,
					"Version string [" + reportVersion
							+ "], contains unsupported characters.");
			Logger.logException(e);
		}

		return version;

	}	

}
