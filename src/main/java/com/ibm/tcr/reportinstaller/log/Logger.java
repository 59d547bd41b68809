package com.ibm.tcr.reportinstaller.log;

import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ServiceAccess;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Logger.
 */
public class Logger {

	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	/**
	 * Error message.
	 */
	public static final String ERROR = "ERROR: ";

	/**
	 * Empty message.
	 */
	public static final String EMPTY = "";

	/**
	 * Informational message.
	 */
	public static final String INFO = "INFO: ";

	/**
	 * Trace Informational message.
	 */
	public static final String TRACE_INFO = "TRACE_INFO: ";

	/**
	 * Trace Error message.
	 */
	public static final String TRACE_ERROR = "TRACE_ERROR: ";

	/**
	 * Method enter message.
	 */
	public static final String ENTER = "Entering: ";

	/**
	 * Method exit message.
	 */
	public static final String EXIT = "Exiting: ";

	/**
	 * Exception message.
	 */
	public static final String EXCEPTION = "EXCEPTION: ";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";

	/**
	 * Logs the informational message.
	 * 
	 * @param proxy
	 *            the <code>ServiceAccess</code> proxy instance
	 * @param className
	 *            the name of the class where logInfo present
	 * @param methodName
	 *            the name of the method where logInfo present
	 * @param message
	 *            the informational message
	 */
	public static void logInfo(ServiceAccess proxy, String className, String methodName, String message) {
		// logInfo writes to both the installer log and standard output.
		CustomError error = (CustomError) proxy.getService(CustomError.class);
		// The message spans two lines: the prefix and text, then a tab-indented line with class
		// and method.
		String finalMessage = INFO + " " + message + "\n" + "\tclass: " + className + "; method: " +
				methodName;

		String time = getCurrentTime() + " ";
		error.appendMessage(time + finalMessage);
		error.log();

		traceOut(time + finalMessage);
	}

	/**
	 * Logs the Trace Informational message.
	 * 
	 * @param className
	 *            the name of the class where logTraceInfo present
	 * @param methodName
	 *            the name of the method where logTraceInfo present
	 * @param message
	 *            the informational message
	 */
	public static void logTraceInfo(String className, String methodName, String message) {

		String finalMessage = TRACE_INFO + " " + message + "\n" + "\tclass: " + className + "; method: " +
				methodName;

		String time = getCurrentTime() + " ";

		traceOut(time + finalMessage);
	}

	/**
	 * Logs the Trace Error message.
	 * 
	 * @param className
	 *            the name of the class where logTraceError present
	 * @param methodName
	 *            the name of the method where logTraceError present
	 * @param message
	 *            the error message
	 */
	public static void logTraceError(String className, String methodName, String message) {

		String finalMessage = TRACE_ERROR + " " + message + "\n" + "\tclass: " + className + "; method: " +
				methodName;

		String time = getCurrentTime() + " ";

		traceErr(time + finalMessage);
	}

	/**
	 * Logs the error message.
	 * 
	 * @param proxy
	 *            the <code>ServiceAccess</code> proxy instance
	 * @param className
	 *            the name of the class where logError present
	 * @param methodName
	 *            the name of the method where logError present
	 * @param message
	 *            the error message
	 */
	public static void logError(ServiceAccess proxy, String className, String methodName, String message) {
		CustomError error = (CustomError) proxy.getService(CustomError.class);
		// Unlike logInfo, class and method follow on the same line, separated by a tab.
		String finalMessage = ERROR + " " + message + "\t" + "class: " + className + "; method: " +
				methodName;
		String time = getCurrentTime() + " ";

		error.appendMessage(time + finalMessage);
		error.log();

		traceErr(time + finalMessage);
	}

	/**
	 * Logs the error message. Used for runtime exceptions.
	 * 
	 * @param e
	 *            the <code>Exception</code> instance
	 */
	public static void logException(Exception e) {
		// The exception message may be null, giving "EXCEPTION: null".
		String finalMessage = EXCEPTION + e.getMessage();

		String time = getCurrentTime() + " ";
		traceErr(time + finalMessage);
		e.printStackTrace();
	}

	/**
	 * Logs the method enter information.
	 * 
	 * @param className
	 *            the name of the class where logEnter present
	 * @param methodName
	 *            the name of the method where logEnter present
	 * @param message
	 *            the additional message
	 */
	public static void logEnter(String className, String methodName, String message) {
		String finalMessage = "";

		// For regular check, message can be empty
		if (!message.equals(EMPTY)) {
			finalMessage = ENTER + "method: " + methodName + "\t" + "class: " + className + "\n\t" +
					"message: " + message;
		} else {
			finalMessage = ENTER + "method: " + methodName + "\t" + "class: " + className;
		}
		String time = getCurrentTime() + " ";
		traceOut(time + finalMessage);
	}

	/**
	 * Logs the method exit information.
	 * 
	 * @param className
	 *            the name of the class where logExit present
	 * @param methodName
	 *            the name of the method where logExit present
	 * @param message
	 *            the additional message
	 * 
	 */
	public static void logExit(String className, String methodName, String message) {
		String finalMessage = "";

		// For regular check, message can be empty
		if (!message.equals(EMPTY)) {
			finalMessage = EXIT + "method: " + methodName + "\t" + "class: " + className + "\n\t" +
					"message: " + message;
		} else {
			finalMessage = EXIT + "method: " + methodName + "\t" + "class: " + className;
		}
		String time = getCurrentTime() + " ";
		traceOut(time + finalMessage);
	}

	/**
	 * Writes provided message into <code>System.err</code>
	 * 
	 * @param mess
	 *            message to write into standard error output stream
	 */
	public static void traceErr(String mess) {
		System.err.println(mess);

	}

	/**
	 * Writes provided message into <code>System.out</code>
	 * 
	 * @param mess
	 *            message to write into standard output stream
	 */
	public static void traceOut(String mess) {
		System.out.println(mess);
	}

	/**
	 * Logs the installation finished information.
	 * 
	 * @param proxy
	 *            the <code>InstallerProxy</code> proxy instance
	 * @param progressInfo
	 *            the installation progress information to log
	 */
	public static void logInstallationFinished(InstallerProxy proxy, String progressInfo) {
		CustomError error = (CustomError) proxy.getService(CustomError.class);

		String finishedTitle = proxy.substitute("$L{ReportInstaller.TCRInstallationStatusAction.InstallationFinished}");
		String stepsStatusTitle = proxy.substitute("$L{ReportInstaller.TCRInstallationStatusAction.InstallationStepsStatus}");

		String finishedMessage = "========================================" + "\n" + finishedTitle + "\n" +
				"========================================" + "\n";

		// The status section and the closing separator are added only when there is progress text.
		if (progressInfo.length() > 0) {
			finishedMessage += stepsStatusTitle + "\n" + "\n" + progressInfo +
					"========================================" + "\n";
		}
		error.appendMessage(finishedMessage);
		error.log();
		traceOut(finishedMessage);
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat is not thread-safe; output
	 * looks like "2011-05-04 13:02:07.123+0200".
	 */
	private static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(Calendar.getInstance().getTime());
	}

}
