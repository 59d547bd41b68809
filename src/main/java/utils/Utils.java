package utils;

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
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class Utils {
	
	private static String className = "Utils.class";

	public static final String COPYRIGHT = 
		"IBM Confidential\n" +
		"OCO Source Materials\n" +
		"xxxx-xxx\n" +
		"(C) Copyright IBM Corporation 2011.  All rights reserved.\n" +
		"The source code for this program is not published or otherwise\n" +
	      "divested of its trade secrets, irrespective of what has been\n" +
	      "deposited with the U.S. Copyright Office.\n\n";
	
	/** Status "All reports are supported" */
	public static String ALL_REPORTS_SUPPORTED = "ALL_REPORTS_SUPPORTED";
	/** Status "None of the report is supported" */
	public static String NONE_REPORTS_SUPPORTED = "NONE_REPORTS_SUPPORTED";
	
	private static final String PROGRAMFILES64 = "ProgramFiles(x86)";
	
	/**
	 * Utility method which get extension
	 * from the file.
	 * @param f the File to get extension from.
	 * @return the extension as a String, null if none.
	 */
	public static String getExtension(File f) {
		
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// i>0 leaves dotfiles like ".profile" with no extension, and the upper bound rejects a
		// trailing dot as in "name.". For example, "Report.XML" gives "xml".
		if (i>0 &&  i<s.length()-1) {
			ext = s.substring(i+1).toLowerCase();
		}
		
		return ext;
	}
	
	/**
	 * Utility method which gets user name
	 * for current session.
	 * @return The user name
	 */
	
	public static String getUserName() {
		
		return System.getProperty("user.name");
	}
	
	/**
	 * Utility method which gets user
	 * home directory for current session.
	 * @return user home directory.
	 */
	public static String getUserHome() {
		
		return System.getProperty("user.home");
	}
	
	/**
	 * Checks to see if the program files(x86) environment variable
	 * is present and to see if the path exists.  If it is present
	 * we will assume we are on a 64bit system.
	 * 
	 * @param ipx - not used
	 * 
	 * @return true if we think it is a 64bit system
	 */
	public static boolean is64BitSystem(InstallerProxy ipx) {
		String method = "is64BitSystem";
		
		Logger.logEnter(Utils.class.getName(), method, "");

		String path = System.getenv(PROGRAMFILES64);
		
		// Windows sets ProgramFiles(x86) only on 64-bit systems. The existence check guards
		// against a variable that is set but points to nothing.
		if (!Utils.isEmptyString(path) && Utils.isDirectory(path)) { 
			Logger.logExit(Utils.class.getName(), method, "");
			
			return true;
		}

		Logger.logExit(Utils.class.getName(), method, "");			
		return false;
	}
	
	/**
	 * Utility method which gets current
	 * directory.
	 * @return current directory path.
	 */
	public static String getCurrentDirectory() {
		
		return System.getProperty("user.dir");
	}
	
	/**
	 * Utility method which tests whether String is null
	 * or String is empty
	 * @param str The string to test
	 * @return true if the test String is null
	 *     or if String is empty.
	 */
	public static boolean isEmptyString(String str) {
		
		if (str == null) return true;
		
		if (str.trim().equals("")) return true;
		
		return false;
	}
	
	/**
	 * Utility method which tests filePath string for
	 * directory.
	 * @param filePath String containing the File's path
	 * @return True if the supplied string is a directory, otherwise false
	 */
	public static boolean isDirectory(String filePath) {
		
		if (new File(filePath).isDirectory()) return true;
		
		return false;
	}
	
	/**
	 * Utility method which get current
	 * locale.
	 * @return the current locale as Locale object.
	 */
	public static Locale getCurrentLocale() {
		
		return Locale.getDefault();
	}
	
	/**
	 * Utility method which test for windows
	 * operating system.
	 * @return true if operating system
	 *	is windows
	 * otherwise false.
	 */
	public static boolean isWindows() {
		
		char ch = File.separatorChar;
		
		// A backslash separator is used as the sign of Windows.
		if (ch == '\\') return true;
		
		return false;
	}
	
	/**
	 * This method simply looks for comma in a string.
	 * If it finds a comma it will tokenize into string arrays based
	 * on the comma.
	 * @param stringToParse
	 *            This is the string to be parsed 
	 * @return
	 *        Returns String array of parsed items, null if the input is not a String
	 */
	public static String[] parseByCommas(Object stringToParse, InstallerProxy ipx) {
		Logger.logEnter(Utils.class.toString(), "parseByCommas", "");
		
		String[] values = null;
		
		if (stringToParse != null && (stringToParse instanceof String)) {
			String tString = (String) stringToParse;
			Logger.logTraceInfo(className,"parseByCommas","parseByCommas: " + tString);
			// split drops trailing empty entries, so "a,b," gives two items. Inner entries are not
			// trimmed.
			values = tString.trim().split(",");
		}
		
		Logger.logExit(Utils.class.toString(), "parseByCommas", "");
		return values;
	}
	
	public static void copyFile(File src, File dst) throws IOException {
	    // Both streams are closed also when an exception occurs.
	    try (InputStream in = new FileInputStream(src);
	            OutputStream out = new FileOutputStream(dst)) {

	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        // A read of 0 bytes never happens on a blocking file stream, so > 0 stops only at end
	        // of file (-1).
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	}
	
	public static void copyFolder(File src, File dest)
	    	throws IOException{

	    	if(src.isDirectory()){
	    		
	    		//if directory not exists, create it
	    		if(!dest.exists()){
	    		   // This creates only the last path level. The parent of dest must already exist.
	    		   dest.mkdir();
	    		}
	    		
	    		//list all the directory contents
	    		String files[] = src.list();
	    		
	    		// list() returns null when src cannot be read, which would throw
	    		// NullPointerException here.
	    		for (int i = 0; i<files.length; i++) {
	    		   //construct the src and dest file structure
	    		   File srcDir = new File(src, files[i]);
	    		   File destFile = new File(dest, files[i]);
	    		   //recursive copy
	    		   copyFolder(srcDir, destFile);
	    		}
	    		
	    	} else {
	    		//if file, then copy it
	    		copyFile(src, dest);
	    	}
	  }

	/**
	 * @param rptShortName - short name of the report, prefix of the build file variable
	 * @param ipx - used for substitution
	 * @return Successfully located report path, otherwise NULL
	 */
	public static String obtainRepLocation(String rptShortName, InstallerProxy ipx) {
		String method = "obtainRepLocation";
		String varname = String.format("%s.build.file", rptShortName);
		String variable = ipx.substitute("$" + varname + "$");
		String result = null;
		
		// Quotes are removed anywhere in the value, not only at the ends, so a path quoted for
		// spaces still resolves.
		variable = variable.replaceAll("\"", "").trim();
		if (!variable.equalsIgnoreCase("")) {
			//check what is below the variable
			File f = new File(variable);
			// new File never returns null, so this branch always runs when the value is non-empty.
			if (f != null) {
				if (f.isFile()) {
					//we are looking for build.xml
					if (f.getName().contains("build.xml")) {
						//this is valid report build.xml, get parent folder:
						result = f.getParent();
					}
					else {
						Logger.logTraceError(className,method,"variable [" + varname + "] points to wrong file (file name:" + f.getName() + ").");
					}
				}
				else {
					Logger.logTraceError(className,method,"variable [" + varname + "] does not point to file (value=" + f.getPath() + ").");
				}
			}
			else {
				Logger.logTraceError(className,method,"variable [" + varname + "] does not point to valid file or directory (value=" + variable +").");
			} 
		}
		else {
			Logger.logTraceError(className, method, "variable [" + varname + "] is empty, cannot obtain report location.");
		}
		
		return result;
	}

	/**
	 * @return selected reports to install
	 */
	public static String[] getSelectedReports(InstallerProxy ipx) {
		// This splits on a single comma with no trimming. Spaces around names are kept, and an
		// empty variable gives a one-element array containing "".
		return ipx.substitute("$SELECTED_FEATURES_LIST$").split("\\,");
	}
	
	public static String[] getDBScripts(VariableAccess ipx) {
		String scripts = ipx.substitute("$db.scripts$");
		if (scripts!=null) {
			if (scripts.length()==0) {
				return null;
			} else {
				// This returns null, never an empty array, when the variable is empty.
				return scripts.split(",");
			}
		} else {
			return null;
		}
	}
	
	/**
	 * @param ipx - used for substitution
	 * @param variableName - variable to be substituted
	 * @param callingClass - calling class, used for log trace
	 * @return resolved variable
	 * @throws InstallException
	 */
	public static String substitute(InstallerProxy ipx, String variableName, String callingClass) throws InstallException {
		String method = "substitute";
		Logger.logEnter(callingClass, method, "");

		String result = null;
		try {
			result = ipx.substitute(variableName);
			// This treats an empty resolution as missing. Some installer substitutions may leave
			// the text unresolved instead, and that would be returned as-is.
			if (result.equals("")) {
				InstallException ex = new NonfatalInstallException("Cannot find property variable: " + variableName);
				Logger.logException(ex);
				Logger.logTraceError(callingClass, method, method + " : " + variableName + " is null");
				throw ex;
			} else {
				Logger.logTraceInfo(callingClass, method, "IA variable " + variableName + " successfully resolved");
			}
		} finally {
			Logger.logExit(callingClass, method, "");
		}
		return result;
	}
	
	public static String getDelimiterSeparatedList(File[] fileList, String delimiter) {
		String newString = "";
		for(int i = 0; i < fileList.length;i++){
			if(fileList[i] != null){
				// A null at index 0 is skipped, but the next element then gets a leading
				// delimiter. Nulls elsewhere are simply dropped.
				if(i == 0){
					newString = fileList[0].getPath();						
				}
				else{								
					newString += delimiter + fileList[i].getPath();
				}
			}		
		}
		
		return newString;
	}

	public static String hideSecureContent(String haystack) {
		String returnValue = "";
		boolean hide = false;
		ArrayList<String> secureFlags = new ArrayList<String>();
		secureFlags.add("-user");
		secureFlags.add("-password");
		secureFlags.add("-dblogin");
		secureFlags.add("-dbpassword");
		
		// Get individual strings from the list
		String strParts[] = haystack.split("\\s+");
		for (String string : strParts) {
			
			// Set by the previous token, so the whole token after a flag like -password is
			// replaced with asterisks. This applies even if that token is itself a flag.
			if (hide) {
				string = "****";
				hide = false;
			}
			else {
				// Only the part after the first '=' is masked. An odaUser token with no '=' still
				// gets "=****" appended.
				if (string.startsWith("odaUser") || string.startsWith("odaPassword")) {
					String[] tokenParts = string.split("=");
					string = tokenParts[0] + "=" + "****";
				}
			}
			// A sensitive flag is kept, the value following it is masked
			if (secureFlags.contains(string)) {
				hide = true;
				// Each kept token is prefixed with a space, so a non-empty result always starts
				// with a space. Original whitespace runs collapse to single spaces.
				returnValue += " " + string;
			}
			else if (string.matches("-D.*\\.?user\\.pass=.*")) {
				String[] split = string.split("=");
				string = split[0] + "=" + "****";
				returnValue += " " + string;
			}
			else {
				returnValue += " " + string;
			}
		}

		
		return returnValue;
	}

	public static int convertToInt(String vrmf) {
		
		String[] values = vrmf.split("\\.");
		int convertedValue = 0;
		int multiplyCounter = 3;
		
		// Each field takes two decimal digits and the first field weighs most, so "2.1.1.0" gives
		// 2010100 and the values order as the versions do.
		for (int i = 0; i < values.length; i++) {
			convertedValue += Integer.parseInt(values[i]) * (int) Math.pow(100, multiplyCounter--);
		}
		
		Logger.traceOut("VRMF has been converted to " + convertedValue);
		return convertedValue;
	
	}
	public static int compareVersions(String ver1, String ver2){
		
		String [] v1 = ver1.split("\\.");
		String [] v2 = ver2.split("\\.");
		int len = Math.min(v1.length, v2.length);
		
		for(int i = 0; i < len; i++){
			try{
			if(Integer.parseInt(v1[i]) > Integer.parseInt(v2[i]))
				return 1;
			else
			if(Integer.parseInt(v1[i]) < Integer.parseInt(v2[i]))
				return -1;
			} catch(NumberFormatException e) {
				// The exception is only constructed, never thrown. A non-numeric field is logged
				// and the loop moves on to the next field as if the two were equal.
				new FatalInstallException("Version given is not in the required format: v.r.m.f: "+" ver: " +ver1+ "ver2: "+ver2);
				Logger.logException(e);
			}
		}
		
		// When every shared field is equal, the string with more fields counts as greater, so
		// "1.2.1" is greater than "1.2".
		if(v1.length >  v2.length)
			return 1;
		
		if(v1.length < v2.length)
			return -1;
		//both are same
		return 0;
	}
	
	public static void setActionStatus(InstallerProxy ipx, String actionName, String executedCommand, Exception e){
		// e.getMessage() can be null, in which case the literal "null" is written into the status.
		setActionStatus(ipx, actionName, executedCommand, "FAILED", e.getMessage());
	}
	
	public static void setActionStatus(InstallerProxy ipx, String actionName, String executedCommand,String status, String errorMsg){
		String resultKey = actionName + "." + "EXEC_RESULT";			
		String oldStatus = ipx.substitute("$" + resultKey + "$");
		// Results are appended, not replaced. Each entry has the form command;status;message@,
		// added onto whatever the variable already holds.
		ipx.setVariable(resultKey, oldStatus+executedCommand + ";" + status + ";" + errorMsg + "@");
		
	}

	public static boolean isSilent(VariableAccess ipx) {
		boolean isSilent = false;
		String value = ipx.substitute("$INSTALLER_UI$");
		if(value.equalsIgnoreCase("SILENT"))
			isSilent = true;
		
		return isSilent;
	}
	
	/**
	 * Get description for a specific panel 
	 * @param ccpp - used to access variables
	 * @param variableName - variable name we are trying to access, this is constant
	 * @param defaultValue - default value if we fail to get custom variable
	 * @return - description
	 */
	public static String getDescription(CustomCodePanelProxy ccpp, String variableName, String defaultValue) {
		String method = "getDescription";
		Logger.logEnter(className, method, "code : " + variableName);
		String description = defaultValue;
		String var = variableName + ".description";
		Logger.logEnter(className, method, "obtaining variable " + var);
		Object variable = ccpp.getVariable(var);
		// The default is kept only when the variable is absent. An empty value set by the
		// installer is returned as-is.
		if(variable != null)
			description = variable.toString();
		
		return description;
	}
	
	/**
	 * 
	 * @param ccpp - used to access variable
	 * @param variableName - name of variable
	 * @param defaultValue - default value of displayname
	 * @return - displayname
	 */
	public static String getDisplayname(CustomCodePanelProxy ccpp, String variableName, String defaultValue) {
		String method = "getDisplayName";
		Logger.logEnter(className, method, "");

		String displayName = null;
		String var = variableName + ".displayname";
		Logger.logTraceInfo(className, method, "obtaining variable " + var);
		displayName = ccpp.substitute("$" + var + "$");
		// Throws NullPointerException if substitute returns null. The default applies only when
		// the result is empty.
		if(displayName.length() == 0)
			displayName = defaultValue;
		
		Logger.logExit(className, method, "");
		return displayName;
	}
	
	/**
	 * 
	 * @param ipx - used to access variable
	 * @param variableName - name of variable
	 * @param defaultValue - default value of displayname
	 * @return - displayname
	 */
	public static String getDisplayname(InstallerProxy ipx, String variableName, String defaultValue) {
		String method = "getDisplayName";
		Logger.logEnter(className, method, "");

		String displayName = null;
		String var = variableName + ".displayname";
		Logger.logTraceInfo(className, method, "obtaining variable " + var);
		displayName = ipx.substitute("$" + var + "$");
		if(displayName.length() == 0)
			displayName = defaultValue;
		
		Logger.logExit(className, method, "");
		return displayName;
	}
	
	public static String getDataSourceName(int index, InstallerProxy ipx) { 
		// This produces keys of the form cognos.ds.<index>.name, for example cognos.ds.2.name.
		String keyName = String.format("cognos.ds" + ".%s.name", index);
		return ipx.substitute("$"+keyName+"$");
	}

	public static String[] obtainShellCmd(InstallerProxy ipx) {
		String cmd = isWindows() ? "$cmd.windows$" : "$cmd.unix$";
		// The configured command is split on whitespace, so arguments that contain spaces cannot
		// be quoted.
		String[] result = ipx.substitute(cmd).split("\\s+");
		return result;
	}

	public static String obtainTCRCmd(InstallerProxy ipx) {
		String cmd = isWindows() ? "$windows.tcr.command.cmd$" : "$linux.tcr.command.cmd$";
		String result = ipx.substitute(cmd);
		return result;
	}
	
	/**
	 * Method will generate full path to apache ant binary and return this string:
	 * extractor location + relative path to ant launcher
	 * @param ipx - used to access variables
	 * @return full path to the ant launcher
	 */
	public static String getAntLocation(InstallerProxy ipx) {
		String launcher;
		
		if (Utils.isWindows()) {
			launcher = String.format("ant%s.launcher", ".windows");
		} else {
			launcher = String.format("ant%s.launcher", ".unix");
		}
		String antLauncherPath = ipx.substitute("$"+launcher+"$");
		String extractorDir = ipx.substitute("$EXTRACTOR_DIR$");
		// The result is the extractor directory plus the OS-specific launcher path, joined in the
		// order given by ANT_PATH.
		return String.format(ReportUtils.ANT_PATH, extractorDir, antLauncherPath);
	}

	public static boolean checkSupported(String reportID, String tcrVersion, Map<String, Boolean> supportedVersions, Object proxy) {
		String methodName = "checkSupported";
		
		// The proxy is expected to implement both interfaces
		ServiceAccess sai = (ServiceAccess) proxy;
		VariableAccess vai = (VariableAccess) proxy;
		
		Logger.logEnter(className, methodName, "");
		
		/* Extract versions from profile */
		String reportVersion = vai.substitute("$" + reportID + ".version" + "$");
		boolean result = true;
		
		Logger.logTraceInfo(className, methodName, "Compare tcr version[" + tcrVersion + "] and report version[" + reportVersion + "]");
		if (reportVersion.length() > 0 && tcrVersion.length() > 0) {
			try {
				float reportTCRVersion = convertVersionToFloat(reportVersion, sai);
				float currentTCRVersion = convertVersionToFloat(tcrVersion, sai);
				
				Logger.logTraceInfo(className, methodName, "Compare tcr version[" + currentTCRVersion + "] and report version[" + reportTCRVersion + "]");
				
				// A report is rejected only when its major.minor is strictly greater than the
				// current version. Equal or lower versions pass.
				if (reportTCRVersion > currentTCRVersion) {
					result = false;
					Logger.logTraceInfo(className, methodName, "Version of the report " + reportID + " is " + reportVersion + " and is not supported of TCR version " + tcrVersion);
					/* It means that SOME reports are not supported */
					supportedVersions.put(ALL_REPORTS_SUPPORTED, false);
				} else {
					supportedVersions.put(NONE_REPORTS_SUPPORTED, false);
				}
			} catch (NumberFormatException e) {
				Logger.traceErr("NumberFormatException occured while parsing version of the report: " + reportID + ".");
			}
		} else {
			Logger.logTraceInfo(className, methodName, "Version for report " + reportID + " was not found. Assuming it is a supported version.");
		}
		
		Logger.logExit(className, methodName, "");
		return result;
	}
	
	private static float convertVersionToFloat(String stringVersion, ServiceAccess sai) {
		String methodName = "convertVersionToFloat";
		// This -1 is returned when the string has no fields, for example "." or "...", and when
		// the fields cannot be parsed. Callers then compare against -1.
		float result = -1;
		
		String[] versionParts = stringVersion.split("\\.");
		
		try {
			if (versionParts.length >= 2) {
				
				// The first field weighs a thousand times the second, so "8.10" is above "8.9".
				result = Float.parseFloat(versionParts[0]) * 1000 + Float.parseFloat(versionParts[1]);
				
			} else if (versionParts.length == 1) {
				
				result = Float.parseFloat(versionParts[0]) * 1000;
				
			}
		} catch (NumberFormatException e) {
			Logger.logTraceError(className, methodName, "Version string [" + stringVersion + "], contains unsupported characters.");
			Logger.logException(e);
		}
		
		return result;
	}
}
