/*
 * Records installer errors and warnings in installer variables so later checks can read them.
 * generateErrorMessage and generateWarningMessage resolve a title and a message from resource
 * keys, fill any format placeholders, store the results and log them. isError reads the error flag
 * back, and the reset methods blank the variables before a new check so an old flag is not picked
 * up. In silent mode an error also aborts the installation.
 */
package com.ibm.tcr.reportinstaller;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.InstallerControl;
import com.zerog.ia.api.pub.ServiceAccess;
import com.zerog.ia.api.pub.VariableAccess;

public class CustomError {
	public static final String COPYRIGHT ="Acme Confidential\n" +
			"OCO Source Materials\n" +
			"xxxx-xxx\n" +
			"(C) Copyright Acme Group 2011.  All rights reserved.\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.\n\n";
	
	public static final String ERROR_TITLE ="$ERROR_TITLE$";
	public static final String ERROR_MESSAGE ="$ERROR_MESSAGE$";
	public static final String ERROR_FOUND ="$ERROR_FOUND$";
	
	public static final String WARNING_TITLE ="$WARNING_TITLE$";
	public static final String WARNING_MESSAGE ="$WARNING_MESSAGE$";
	public static final String WARNING_FOUND ="$WARNING_FOUND$";
	
	public static final String CHOSEN_DIALOG_BUTTON = "$CHOSEN_DIALOG_BUTTON$";
	public static final String PROMPT_USER_CHOSEN_OPTION = "$PROMPT_USER_CHOSEN_OPTION$";
		
	private static final String className="com.ibm.tcr.reportinstaller.CustomError";
	
	public static void generateErrorMessage(Object obj, String key, String msgKey, Object[] params){
		// The same object is cast to three installer interfaces, so callers must pass one that
		// implements all of them or a ClassCastException is thrown.
		VariableAccess  va = (VariableAccess) obj;
		InstallerControl ic = (InstallerControl) obj;
		ServiceAccess sa = (ServiceAccess) obj;	

		String title = va.substitute("$L{"+key+ "}");
		String message = va.substitute("$L{"+msgKey+ "}");
		
			// Placeholders are filled only when params has entries: a message "Cannot find %s"
			// with params {"a.jar"} becomes "Cannot find a.jar", while null or empty params leave
			// any % sequence as it is.
			if(params!=null && params.length>0)
				message =  String.format(message, params);

			va.setVariable(ERROR_TITLE, va.substitute(title));
			va.setVariable(ERROR_MESSAGE, message);
			va.setVariable(ERROR_FOUND, "TRUE");
			Logger.logError(sa, className, "generateErrorMessage", message);
			// Only silent mode aborts here, with RC_INSTALL_FAILED (-1); in other modes the method
			// returns and the stored variables are what isError later reads.
			if(ReportUtils.isSilentMode(va)){
				Logger.traceOut("Exiting silent installation.");
				ic.abortInstallation(ReportUtils.RC_INSTALL_FAILED);
			}
	}
	
	public static void resetErrorMessages(VariableAccess va){
		
		va.setVariable(ERROR_TITLE, "");
		va.setVariable(ERROR_MESSAGE, "");
		va.setVariable(ERROR_FOUND, "");
	}
	
	public static void resetMsgBoxChosenOptions(VariableAccess va){
		
		va.setVariable(CHOSEN_DIALOG_BUTTON, "");
		va.setVariable(PROMPT_USER_CHOSEN_OPTION, "");
	}
	
	public static boolean isError(VariableAccess va){
		String errf = va.substitute(ERROR_FOUND);
		// Any non-empty value counts as an error, not only "TRUE"; after resetErrorMessages the
		// flag is "" and this returns false.
		if(errf !=null && !errf.equalsIgnoreCase(""))
		return true;
		
		return false;
	}
	
	public static void resetWarningMessages(VariableAccess va){
		
		va.setVariable(WARNING_TITLE, "");
		va.setVariable(WARNING_MESSAGE, "");
		va.setVariable(WARNING_FOUND, "");
	}
	
	public static void generateWarningMessage(Object obj, String key, String msgKey, Object[] params){
		VariableAccess  va = (VariableAccess) obj;
		ServiceAccess sa = (ServiceAccess) obj;	

		String title = va.substitute("$L{"+key+ "}");
		String message = va.substitute("$L{"+msgKey+ "}");
		
			if(params!=null && params.length>0)
				message =  String.format(message, params);

			va.setVariable(WARNING_TITLE, va.substitute(title));
			va.setVariable(WARNING_MESSAGE, va.substitute(message));
			va.setVariable(WARNING_FOUND, "TRUE");
			Logger.logInfo(sa, className, "generateWarningMessage", message);
	}
	
}
