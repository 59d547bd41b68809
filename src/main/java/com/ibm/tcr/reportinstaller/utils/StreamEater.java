package com.ibm.tcr.reportinstaller.utils;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance reads one process stream on its own thread. For INSTALL_CONFIG, the first line that
 * yields a result appends one "resName;status;message@" entry to the action's installer variable,
 * and later lines are ignored.
 */
public class StreamEater extends Thread
{
	
	 public final static String COPYRIGHT = "IBM Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright IBM Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";
	 InputStream is;
	 String type;
	 String resName; 
	 String action;
	 String lineContainingTcrVersion;
	 InstallerProxy ip;
	 private final String className = getClass().getName();
	 private final String buildFailed = "BUILD FAILED";
	 private String RESULT_UNKNOWN;
	 private final String exec = "[exec]";
	 private final String outputSource;
	 private boolean readMessageFromNextLine;
	 private boolean dispatcherCheckOutputProcessed = false;
	 private boolean versionCheckOutputProcessed = false;
	 private ReportUtils.TrcmdPurpose operationType;
	 private boolean processingComplete;



	 public StreamEater( InstallerProxy ip, InputStream is, String type, String action, String resName, String outputSource ) 
	 {
		 this.is = is;
		 this.type = type;
		 this.resName = resName;
		 this.action = action;
		 this.ip = ip;
		 this.outputSource = outputSource;
		 this.readMessageFromNextLine = false;
		 this.processingComplete = false;
		 RESULT_UNKNOWN = "$L{ReportInstaller.StreamEater.ResUnknown}"; 
		 this.operationType = ReportUtils.TrcmdPurpose.INSTALL_CONFIG;
	 }

	 public StreamEater( InstallerProxy ip, InputStream is, String type, ReportUtils.TrcmdPurpose operationType) {
		 this.is = is;
		 this.type = type;
		 this.ip = ip;
		 this.readMessageFromNextLine = false;
		 this.processingComplete = false;
		 RESULT_UNKNOWN = "$L{ReportInstaller.StreamEater.ResUnknown}";
		 this.outputSource = null;
		 this.operationType = operationType;
		}

	 public void run() {
		 /* This method reads trcmd output ERROR and OUTPUT streams */
		 InputStreamReader isr = null;
		 BufferedReader br = null;
		 String line = null;

		 try {
			 isr = new InputStreamReader( is );
			 br = new BufferedReader( isr );

			 while ( (line = br.readLine()) != null )
			 {
				 Logger.traceOut( type + ">>" + Utils.hideSecureContent(line) );
				 // Each check purpose reads only one stream: dispatcher and logon use ERROR,
				 // version uses OUTPUT. The processed flags make the dispatcher and version checks
				 // act on the first matching line only, and the logon check on the first line with
				 // an error code.
				 if( this.operationType.compareTo(ReportUtils.TrcmdPurpose.CHECK_DISPATCHER) == 0 &&
						 !this.dispatcherCheckOutputProcessed &&
						 this.type.equals("ERROR")	 ) {
					 this.processCheckDispatcherOutput(line);
				 }
				 else if( this.operationType.compareTo(ReportUtils.TrcmdPurpose.CHECK_VERSION) == 0 &&
						 !this.versionCheckOutputProcessed &&
						 this.type.equals("OUTPUT")	 ) {
					 this.processCheckVersionOutput(line);
				 }
				 else if( this.operationType.compareTo(ReportUtils.TrcmdPurpose.CHECK_LOGON) == 0 &&
						 !processingComplete &&
						 this.type.equals("ERROR")	 ) {
					 this.processCheckTCRLogon(line);
				 }
				 else if( this.operationType.compareTo(ReportUtils.TrcmdPurpose.INSTALL_CONFIG) == 0 &&
						 !processingComplete ) 
				 { 
					 // Only the first constructor sets outputSource; with the second one it is
					 // null, so reaching here throws a NullPointerException that run() logs, and
					 // reading stops.
					 if( outputSource.equals("ANT") ) 
					 {
						 if ( type.equals("ERROR") )
						 {
							 dispatchErrorHandling(line);              
						 }
						 else if ( type.equals("OUTPUT") )
						 {       
							 if ( line.contains(exec) )
							 {
								 handleOutputStreamMsg( line );
							 }                   
						 }
					 }
					 else if( outputSource.equals("CMD") ) 
					 {
						 handleCmdMsg( line );
					 }
				 } 
			 }/* while ( (line = br.readLine()) != null )*/

		 } catch (IOException ioEx) {
			 Logger.logException(ioEx);
		 } catch (NullPointerException nullEx) {
			 Logger.logException(nullEx);
		 }finally{
			 // Closing the reader also closes the process stream passed in.
			 try {
				 if(isr != null) {
					 isr.close();
				 }
				 if( br != null) {
					 br.close();
				 }
			 } catch (IOException ioEx) {
				 Logger.logException(ioEx);
			 }
		 }
	 }/* public void run()*/


	 private String returnFirstMatch(String line, Pattern p) {
		 String match = null;
		 String[] tokens = line.split("\\s+");
		 for (int i = 0; i < tokens.length; i++) {
			 Matcher m = p.matcher(tokens[i]);
			 if( m.matches() ) {
				 match = tokens[i];
				 break;
			 }
		 }
		 return match;
	 }

	 private void processCheckTCRLogon(String line) {
		 // Only the first whitespace-separated token matching CTGTR, any one character, three
		 // digits and E is used, e.g. "CTGTRI152E". No such token on a line counts as success
		 // until a line with a code is seen; that line decides, and later lines are only traced.
		 String tcrCode = this.returnFirstMatch(line, Pattern.compile("CTGTR.\\d{3}E"));
		 if( tcrCode == null ) {
			 ip.setVariable("$TCR_UP_RUNNING$", 1);
			 ip.setVariable("$TCR_LOGIN_CORRECT$", 1);
			 ip.setVariable("$TCR_OTHER_ERROR_MSG$", 0);
		 }
		 else if( tcrCode.startsWith("CTGTRI157E")) {
			 ip.setVariable("$TCR_UP_RUNNING$", 0);
			 ip.setVariable("$TCR_LOGIN_CORRECT$", 0);
			 ip.setVariable("$TCR_OTHER_ERROR_MSG$", 0);
		 }
		 else if( tcrCode.startsWith("CTGTRI152E")) {
			 ip.setVariable("$TCR_LOGIN_CORRECT$", 0);
			 ip.setVariable("$TCR_UP_RUNNING$", 1);
			 ip.setVariable("$TCR_OTHER_ERROR_MSG$", 0);
		 }
		 else {
			 // For other error codes the up-and-running and login variables keep whatever an
			 // earlier line set.
			 ip.setVariable("$TCR_OTHER_ERROR_MSG$", 1);
		 }
		 processingComplete = tcrCode != null;
	 }

	 private void processCheckVersionOutput(String line) {
		 String myName = "processCheckVersionOutput";
		 if( line.startsWith("IBM Tivoli Common Reporting") ) {
			 String[] tokens = line.split("\\s+");
			 Pattern p = Pattern.compile("\\d+\\.\\d+(\\.\\d+(\\.\\d+)?)?");
			 for( int i = tokens.length-1; i>=0; i-- ) {
				 // Indexes run first to last although i counts down, so the first version-like
				 // token from the left wins, e.g. "IBM Tivoli Common Reporting 2.1.1" sets 2.1.1.
				 String element = tokens[tokens.length-1-i];
				 if( element.length() > 0 ) {
					 Matcher m = p.matcher(element);
					 if( m.matches() ) {
						 ip.setVariable("$VAR_CHECKED_TCR_VERSION$", element);
						 Logger.logTraceInfo(this.className, myName, "TCR version found: "+element);
						 Logger.logTraceInfo(this.className, myName, "Setting $VAR_CHECKED_TCR_VERSION$ to "+element);
						 this.versionCheckOutputProcessed = true;
						 break;
					 }
				 }
			 }
			 // A line with the product prefix but no token matching digits.digits with up to two
			 // more parts is still treated as the answer, so later lines are not examined.
			 if( !this.versionCheckOutputProcessed ) {
				 ip.setVariable("$VAR_CHECKED_TCR_VERSION$", "VERSION_NOT_SUPPORTED");
				 Logger.traceOut("Setting $VAR_CHECKED_TCR_VERSION$ to NOT_SUPPORTED");
				 this.versionCheckOutputProcessed = true;
			 }
		 }
	 }

	 private void processCheckDispatcherOutput(String line ) {
		 if( line.startsWith("CTGTRQ106E") ) {
			 ip.setVariable("$TCR_DISPATCHER_PRESENT$", 0);
		 }
	 }

	 // depending on the contents in line determine whether line contains error message or whether we have to read error from the next line
	 private void dispatchErrorHandling(String line) {
		 // Ant reports the failure reason on the line after "BUILD FAILED", so that line is
		 // flagged here and recorded on the next call.
		 if( line.contains(buildFailed) ) {
			 readMessageFromNextLine = true;
		 }
		 else if( readMessageFromNextLine ) {
			 readMessageFromNextLine = false;
			 handleErr( line );
		 }
	 }


	 private void handleCmdMsg(String line) {
		 String myName = "handleCmdMsg";
		 Logger.logEnter(className,myName,"");
		 line = line.trim();
		 if( line.equals("") ) {
			 // empty lines are skipped
			 return;
		 }
		 String[] tokens = line.split("\\s+");
		 // split on a trimmed non-empty line always returns at least one token, so this branch and
		 // the empty first-token check below are not reached.
		 if(tokens.length <= 0)
		 {
			 Logger.logTraceError(className, myName, "Cannot determine trcmd output for: " + action + ", " + this.resName);
			 return;
		 }
		 int tokensIndex = 0;
		 String tcrCode = "";
		 String firstParam = tokens[tokensIndex].trim();
		 if( firstParam.equals("") ) {
			 return;
		 }
		 else {
			 tcrCode = tokens[tokensIndex++].trim();
		 }

		 String status = null;
		 // Only the first token is classified: a CTGTR code in the success list is SUCCESS, any
		 // other CTGTR code is FAILED, anything else is UNKNOWN. The whole trimmed line is stored
		 // as the message.
		 if( startsWithTcrCode(tcrCode) ) {
			 boolean opSuccess = determineIfSuccess(tcrCode); 
			 if(opSuccess) {
				 status = "SUCCESS";
			 }
			 else {
				 status = "FAILED";
			 }
		 }
		 else {
			 status = "UNKNOWN";
		 }

		 String variable2Set = this.getIAVariableForThisAction();
		 // Entries are appended to the current value, so several resources run under the same
		 // action build up one '@'-separated list; the eater of the other stream appends to the
		 // same variable.
		 synchronized (ip) {
			 String valueToSet = ip.substitute("$" + variable2Set + "$");
			 String propName = this.resName;
			 valueToSet += propName + ";" + status + ";" +line + "@";
			 ip.setVariable(variable2Set, valueToSet);
			 Logger.logTraceInfo(className, myName, "variable "+variable2Set+" = "+valueToSet + " saved successfully.");
		 }
		 // The first non-empty CMD line is taken as the result, and the rest of the stream is only
		 // traced.
		 processingComplete = true;

		 Logger.logExit(className,myName,"");
	 }



	 // records the line following "BUILD FAILED" as the failure message of this action
	 private void handleErr( String line )
	 {
		 String myName = "handleErr";
		 Logger.logEnter(className,myName,"");

		 String status = null;

		 status = "FAILED";

		 String variable2Set = this.getIAVariableForThisAction();
		 // The eater of the other stream appends to the same variable.
		 synchronized (ip) {
			 String valueToSet = ip.substitute("$" + variable2Set + "$");
			 valueToSet += resName + ";" + status + ";" + line + "@";
			 ip.setVariable(variable2Set, valueToSet);
			 Logger.logTraceInfo(className, myName, "variable "+variable2Set+" = "+valueToSet + " saved successfully.");
		 }

		 this.processingComplete = true;

		 Logger.logExit(className,myName,"");
	 } // end handleErr()




	 // the result is taken from the tokens following the first "[exec]" token
	 private void handleOutputStreamMsg( String line )
	 {
		 String myName = "handleMsg";
		 Logger.logEnter(className,myName,"");


		 line = line.trim();
		 String[] allTokens = line.split("\\s+");
		 StringBuilder tokenBuilder = null;

		 int tokenIndex = 0;
		 boolean done = false;

		 while( tokenIndex < allTokens.length && !done ) {
			 // "[exec]" counts only when another token follows it, so a bare trailing "[exec]"
			 // adds nothing and leaves processingComplete false.
			 if( tokenIndex+1 < allTokens.length && allTokens[tokenIndex].equals(exec) ) {

				 String status = null;
				 String message = null;

				 if( this.startsWithTcrCode(allTokens[tokenIndex+1]) ) {
					 boolean opSuccess = determineIfSuccess(allTokens[tokenIndex+1]); 
					 if(opSuccess) {
						 status = "SUCCESS";
					 }
					 else {
						 status = "FAILED";
					 }
				 }
				 else {
					 status = "UNKNOWN";
				 }


				 // Everything after "[exec]" becomes the message, code included, e.g. "[exec]
				 // CTGTRI001I Done" gives "CTGTRI001I Done". Because at least one token always
				 // follows, tokenBuilder is never null below.
				 for( int i = tokenIndex + 1; i < allTokens.length; i++ ) {
					 if (tokenBuilder == null)
					 {
						 tokenBuilder = new StringBuilder(allTokens[i]);
					 }
					 else
					 {
						 tokenBuilder.append(" " + allTokens[i]);
					 }
				 } // end for

				 String variable2Set = this.getIAVariableForThisAction();
				 String valueToSet = "";
				 message = "";
				 if( tokenBuilder == null ) {
					 // baseline when we can't determine the operation result
					 Logger.logException(new NonfatalInstallException("Cannot determine output message for action: " + action + ", " + "resource name: " + resName));
					 status = "UNKNOWN";
					 message = RESULT_UNKNOWN; // this is most likely only when we cannot process the output
				 }
				 else {
					 message = tokenBuilder.toString();
				 }


				 // The eater of the other stream appends to the same variable.
				 synchronized (ip) {
					 valueToSet = ip.substitute("$" + variable2Set+ "$");
					 valueToSet += resName + ";" + status + ";" +message + "@";
					 ip.setVariable(variable2Set, valueToSet);
					 Logger.logTraceInfo(className, myName, "variable "+variable2Set+" = "+valueToSet + " saved successfully.");
				 }

				 this.processingComplete = true;
				 done = true;
			 }
			 tokenIndex++;
		 }

		 Logger.logExit(className,myName,"");
	 } // end handleOutputStreamMsg()

	 private boolean determineIfSuccess( String tcrCode ) {
		 String myName = "determineIfSuccess";
		 Logger.logEnter(className,myName,"");

		 String[] succCodes = ReportUtils.TCR_CLI_INSTALL_SUCCESS_CODES;
		 boolean success = false;
		 // The match is exact after trimming, so a code carrying trailing punctuation is FAILED.
		 tcrCode = tcrCode.trim();
		 for( int i = 0; i < succCodes.length; i++ ) {
			 if( succCodes[i].equals(tcrCode) ) {
				 success = true;
				 break;
			 }
		 }

		 Logger.logExit(className,myName,"");
		 return success;
	 }

	 private boolean startsWithTcrCode( String str ) {
		 boolean result = false;
		 if( str.startsWith("CTGTR") ) result = true;
		 return result;
	 }

	 private String getIAVariableForThisAction() {
		 // e.g. action "install" gives variable "install.EXEC_RESULT".
		 return this.action+"."+"EXEC_RESULT";
	 }

}
