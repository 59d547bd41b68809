package utils;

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
 *<p>  StreamEater reads one output stream of an exec()ed <i>trcmd</i> or <i>Ant</i> process on its own
 *     thread and stores what it finds in InstallAnywhere variables.</p>
 * 
 */
public class StreamEater extends Thread 
{		
		public final static String COPYRIGHT=  
			"Northwind Confidential" + "\n" + 
			"OCO Source Materials" + "\n" + 
			"xxxx-xxx" + "\n" + 
			"(C) Copyright Northwind Ltd. 2011.  All rights reserved." + "\n" + 
			"The source code for this program is not published or otherwise" + "\n" + 
			"divested of its trade secrets, irrespective of what has been" + "\n" + 
			"deposited with the U.S. Copyright Office." + "\n" + "\n";
	
		/*
		 * The InputStream inputStream is the stream read and parsed by this thread.
		 */
		InputStream inputStream;
		/* type is a string indicating which of the process streams we read: OUTPUT or ERROR.
		 */
		String type;
		/*
		 * resName is the name of the resource being acted upon by this thread
		 */
		String resName;
		/*
		 * action is the name of the action; its results go to the IA variable <action>.EXEC_RESULT
		 */
		String action;
		
		/*
		 * Currently unused.
		 */
		String lineContainingTcrVersion;

		/*
		 * proxy is a reference to the installer proxy object, necessary to communicate with the
		 * InstallAnywhere variables.
		 */
		InstallerProxy proxy;
		
		/*
		 * className Full name of the class.
		 */
		private final String className = this.getClass().getName();
		
		/*
		 * Build failed.. string is fragment of the output by ANT in the case the run failed
		 */
		private final String buildFailed = "BUILD FAILED";
		
		/*
		 * RESULT_UNKNOWN is the resource string "$L{ReportInstaller.StreamEater.ResUnknown}". This is a localizeable
		 * string which indicates that the ANT task generated an unrecognizable result.
		 */
		private String RESULT_UNKNOWN;
		
		/*
		 * The string "exec" is the fragment of Ant output to look for indicating an exec action
		 */
		private final String exec = "[exec]";
		
		/*
		 * Tells us if the command runner has been executed using trcmd (CMD) or ANT.
		 */
		private final String outputSource;
		
		/*
		 * Set once a version check line has been handled.
		 */
		private boolean versionCheckOutputProcessed;
		
		/*
		 * Set after a BUILD FAILED line, so that the next error line is taken as the failure message.
		 */
		private boolean readMessageFromNextLine;
	
		/*
		 * Dispatcher check output is only handled while this is false.
		 */
		private boolean dispatcherCheckOutputProcessed = false;
		
		private ReportUtils.TrcmdPurpose operationType;
		
		/*
		 * Set once a result has been stored for this action; later lines are then ignored.
		 */
		private boolean processingComplete;
		
		
		/**
		 * The constructor for the StreamEater() class.  Since we're really running a thread, the constructor does not want to do much work,
		 * and the thread's run() method does nearly all of the work.
		 * @param proxy Represents the InstallAnywhere variable base representing the values that the variables
		 * get/set during the step of installing the TCR report.  
		 * @param inputStream Data from this stream is read to determine if the process completed successfully.
		 * @param type Type of stream which was provided: OUTPUT or ERROR
		 * @param action Name of the action being run.
		 * @param resName Name of the TCR report resource we are processing.
		 * @param outputSource Origin of the command: ANT or CMD
		 */
		public StreamEater(InstallerProxy proxy, InputStream inputStream, String type, String action, String resName,String outputSource)
		{
			this.inputStream = inputStream;
			this.type = type;
			this.resName = resName;
			this.action = action;
			this.proxy = proxy;
			this.outputSource = outputSource;
			this.versionCheckOutputProcessed = false;
			this.readMessageFromNextLine = false;
			this.processingComplete = false;
			this.RESULT_UNKNOWN = "$L{ReportInstaller.StreamEater.ResUnknown}";
			
			//output of an install/configuration run
			this.operationType  = ReportUtils.TrcmdPurpose.INSTALL_CONFIG;
		}
		
		
		/**
		 * 
		 * @param proxy Represents the InstallAnywhere variable base representing the values that the variables
		 * get/set during the step of installing the TCR report.  
		 * @param inputStream Data from this stream is read to determine if the process completed successfully.
		 * @param type  Type of stream which was provided: OUTPUT or ERROR
		 * @param trcmdPurpose Why the command is called
		 */
		public StreamEater(InstallerProxy proxy, InputStream inputStream, String type, ReportUtils.TrcmdPurpose trcmdPurpose) 
		{
			this.inputStream = inputStream;
			this.type = type;
			this.proxy = proxy;
			this.readMessageFromNextLine = false;
			this.processingComplete = false;
			this.RESULT_UNKNOWN = "$L{ReportInstaller.StreamEater.ResUnknown}";
			this.outputSource = null;
			this.versionCheckOutputProcessed = false;
			this.operationType = trcmdPurpose;
			
		}

		/**
		 * run() implements all of the processing of output from the trcmd or ant process.  Unfortunately, this
		 * gets somewhat complicated as trcmd and ant give different types of output, and we need to be careful 
		 * not to mistake the output from the trcmd process when running it for something which is meant  
		 * only for the ant process, and vice versa.
		 *  
		 */
		public void run()
		{
				InputStreamReader iStreamReader = null;
				BufferedReader br  = null;
				try
				{					
					iStreamReader = new InputStreamReader(inputStream);
					br = new BufferedReader(iStreamReader);
					String line = ""; // one line of the stream
					while ( ( line =br.readLine() )  != null)
					{
						Logger.traceOut(type + ">>" + Utils.hideSecureContent(line));
						// Only the CHECK_DISPATCHER, CHECK_VERSION, CHECK_LOGON and INSTALL_CONFIG
						// purposes are handled; lines of any other purpose are logged and
						// otherwise dropped.
						if (this.operationType.compareTo(ReportUtils.TrcmdPurpose.CHECK_DISPATCHER) == 0) {
							if ( (!this.dispatcherCheckOutputProcessed) && (this.type.equals("ERROR") ) ) {
								processCheckDispatcherOutput( line );
							}
						} else if (this.operationType.compareTo(ReportUtils.TrcmdPurpose.CHECK_VERSION) == 0) {
							if ( (!this.versionCheckOutputProcessed) && ( this.type.equals("OUTPUT")) ) {
								processCheckVersionOutput( line );
							}
						} else if (this.operationType.compareTo(ReportUtils.TrcmdPurpose.CHECK_LOGON) == 0) {
							if ( ( this.type.equals("ERROR") ) && !this.processingComplete ) {
								processCheckTCRLogon( line );
							}
						} else if (this.operationType.compareTo(ReportUtils.TrcmdPurpose.INSTALL_CONFIG) == 0) {
							//Once a result has been stored for this action, we don't want to be re-running our
							//code over and over on later messages.
							if (!this.processingComplete) {								
								// outputSource is only set by the six-argument constructor, so an
								// INSTALL_CONFIG eater built with the purpose constructor reaches
								// here with null; the NullPointerException catch below then ends
								// the read loop.
								if (this.outputSource.equals("ANT")) {
									if ( this.type.equals("ERROR") ) {
										dispatchErrorHandling ( line ); 
									}
									else if ( this.type.equals("OUTPUT") && (line.contains(exec)) ) {
										handleOutputStreamMsg ( line );
									}
								} else if (this.outputSource.equals("CMD")) {
									handleCmdMsg( line );
								}
							}
						}
					}
				}
				catch (IOException ioe)
				{
					Logger.logException(ioe);
				}
				catch (NullPointerException npe) {
					Logger.logException(npe);
				}
				finally
				{
					try
					{
						if(iStreamReader != null)
						{
							// Closing the reader also closes the process stream; the second close
							// on the BufferedReader is then a no-op.
							iStreamReader.close();						
						}

						if(br != null)
						{
							br.close();
						}
					}
					catch(IOException ioe)
					{
						Logger.logException(ioe);
					}
				}
		}
		
		private String returnFirstMatch( String line, Pattern p )
		{
			String result = null;
			String [] words = line.split ( "\\s+" );
			
			for ( int i = 0; i < words.length; i++ )
			{
				final Matcher matchedWords = p.matcher( words[i] );
				if ( matchedWords.matches() ) { result = words[i]; break; }
			}
			return result;
		}
		
		/**
		 * Looks for a CTGTR message code in a line of the logon check error output and sets the
		 * IA variables telling whether TCR is running, whether the login is correct and whether
		 * another error occurred.
		 */
		private void processCheckTCRLogon( String line ) {
			// The pattern must match a whole whitespace-separated word, so a code glued to
			// punctuation such as "CTGTRI152E:" is not found and the line counts as having no
			// code.
			String msgCode = this.returnFirstMatch( line, Pattern.compile("CTGTR.\\d{3}E")); 
			
			// Lines without a code set running and login to 1 until a line with a code is seen;
			// that line decides, and later lines are only traced.
			if ( msgCode == null ) { //no message code in the line
				this.proxy.setVariable( "$TCR_UP_RUNNING$", 1 );
				this.proxy.setVariable( "$TCR_LOGIN_CORRECT$", 1);	
				this.proxy.setVariable( "$TCR_OTHER_ERROR_MSG$", 0);
			} else if ( msgCode.startsWith( "CTGTRI157E" ) ) {
				this.proxy.setVariable( "$TCR_UP_RUNNING$", 0 );
				this.proxy.setVariable( "$TCR_LOGIN_CORRECT$", 0 );
				this.proxy.setVariable( "$TCR_OTHER_ERROR_MSG$", 0);
			} else if ( msgCode.startsWith( "CTGTRI152E" ) ) {
				this.proxy.setVariable( "$TCR_LOGIN_CORRECT$", 0);
				this.proxy.setVariable( "$TCR_UP_RUNNING$", 1 );
				this.proxy.setVariable( "$TCR_OTHER_ERROR_MSG$", 0);
			} else { //if other error message appears
				this.proxy.setVariable( "$TCR_OTHER_ERROR_MSG$", 1);
			}
			this.processingComplete = msgCode != null;
		}
		/**
		 * Handles a line of the pure output from the stream originating in "OUTPUT" from the CHECK_VERSION process.
		 * For a line starting with "IBM Tivoli Common Reporting", the line is split by whitespaces and the last word
		 * that looks like a version number (at least one dot) is taken as the TCR version.
		 * 
		 * The method sets $VAR_CHECKED_TCR_VERSION$ as a side effect, to VERSION_NOT_SUPPORTED if no version is found.
		 * 
		 * @param line The chunk of output from the TCR cmd
		 */
		private void processCheckVersionOutput( String line ) 
		{
			
			final String methodName = "processCheckVersionOutput";			
			boolean foundVersion;
			
			if ( line.startsWith( "IBM Tivoli Common Reporting" )) {
			
				final String [] words = line.split("\\s+");
								
				foundVersion = false;
				
				final Pattern p = Pattern.compile("\\d+\\.\\d+(\\.\\d+(\\.\\d+)?)?");
				
				//search from the last word backwards
				for ( int i = words.length - 1; i >= 0 ; i--) {
					final Matcher matchedWords = p.matcher( words[i] );
					
					String s = words[i];
					// split on leading whitespace yields an empty first word; the length check
					// keeps that from being considered.
					if ( s.length() > 0 && matchedWords.matches() ) {
						this.proxy.setVariable ( "$VAR_CHECKED_TCR_VERSION$" , words[i]  ); 
						Logger.logTraceInfo(className, methodName, "TCR version found: " + words[i]);
						Logger.logTraceInfo(className, methodName, "Setting $VAR_CHECKED_TCR_VERSION$ to " + words[i]);						
						foundVersion = true;
						this.versionCheckOutputProcessed = true;					
						break;						
					}
				}
				//no version found: treat the TCR version as not supported
				if ( !foundVersion ) {
					this.proxy.setVariable ( "$VAR_CHECKED_TCR_VERSION$" , "VERSION_NOT_SUPPORTED"  );
					Logger.traceOut("Setting $VAR_CHECKED_TCR_VERSION$ to NOT_SUPPORTED" );
					this.versionCheckOutputProcessed = true;
				}
			
			}
		}
		
		/**
		 * Handles a line of the error output from the CHECK_DISPATCHER process: a line starting with
		 * CTGTRQ106E means the dispatcher is not present.
		 * @param line The chunk of output from the TCR cmd
		 */
		private void processCheckDispatcherOutput( String line ) {
			if ( line.startsWith( "CTGTRQ106E" ) ) {
				this.proxy.setVariable("$TCR_DISPATCHER_PRESENT$", 0);
			}
		}
		
		/**
		 * Handles a line of the error output from the ANT process. After a line containing "BUILD FAILED",
		 * the next line is stored as the failure message of this action.
		 * @param line The chunk of output from the Ant cmd
		 */
		private void dispatchErrorHandling( String line) {
			
			// The BUILD FAILED line itself is never stored; only the line after it becomes the
			// message, and a second BUILD FAILED line just re-arms the flag.
			if ( line.contains( buildFailed ) ) {
				this.readMessageFromNextLine = true;	
			} else if ( this.readMessageFromNextLine ) { 
				this.readMessageFromNextLine = false;
				this.handleErr( line );				
			}
			
		}
		
		
		
		
		/**
		 * Handles the saving of the trcmd execution result, message and success in InstallAnywhere variables,
		 * based on the message code at the start of the line.
		 *  
		 * @param line The chunk of output from the TCR cmd
		 */
		private void handleCmdMsg( String line ) 
		{			
			final String methodName = "handleCmdMsg";
			Logger.logEnter(className, methodName, "");
			
			String trimmedLine = line.trim();
			// Blank lines are skipped without marking processing complete, so the first non-blank
			// line is the one recorded.
			if ( trimmedLine.equals( "" ) ) return;
			
			final String[] lineDivided = trimmedLine.split("\\s+"); // lineDivided[0] is msg code
			if ( (lineDivided.length <= 0) ) 
			{ 
				Logger.logTraceError(className, methodName, "Cannot determine trcmd output for: " + this.action + ", " + this.resName);
				return;
			}
							
			String msgSuccess = "";
			
			String firstWord = lineDivided[0].trim();
			if ( firstWord.equals( "" ) ) 
				return;			
						
			// A first word without the CTGTR prefix is still recorded as UNKNOWN, which also ends
			// processing for this eater.
			if ( this.startsWithTcrCode( firstWord ) ) {
				if (this.determineIfSuccess( firstWord ) ) {
					msgSuccess = "SUCCESS";
				} else {
					msgSuccess = "FAILED";
				}
			} else {
				msgSuccess = "UNKNOWN";			
			}
			
			//saving to InstallAnywhere vars			
			String iAVariableForThisAction = this.getIAVariableForThisAction();
			// Entries are appended as "resource;status;message@", e.g. "rep1;SUCCESS;CTGTRQ140I
			// Operation completed successfully.@", so several resources can share one action
			// variable.
			String valueToAppend = resName + ";"  + msgSuccess  + ";" + trimmedLine + "@";
			// The eater of the other stream appends to the same variable.
			synchronized (this.proxy) {
				String existingContentOfThisVariable = this.proxy.substitute("$" + iAVariableForThisAction + "$");
				String updatedValue = existingContentOfThisVariable + valueToAppend;
				this.proxy.setVariable( iAVariableForThisAction, updatedValue );
				Logger.logTraceInfo(className, methodName, "variable " + iAVariableForThisAction + " = " + updatedValue + " saved successfully."); 
			}
							
			// Only the first non-blank line per stream is recorded; the output and error eaters
			// each keep their own flag, so both may append an entry.
			this.processingComplete = true; //because any further matches of output processing would mean working-through unknown 
							//text with vulnerability of unrelated key values (codes) .
			
			Logger.logExit(className, methodName, "");
				
		}
		
		/**
		 * Stores the given line as the FAILED result of this action.
		 * @param line The error message
		 */
		private void handleErr( String line )
		{
			final String methodName = "handleErr";
			Logger.logEnter(className, methodName, "");
			String iAVariableForThisAction = this.getIAVariableForThisAction();
			String valueToAppend = resName + ";"  + "FAILED"  + ";" + line + "@";
			// The eater of the other stream appends to the same variable.
			synchronized (this.proxy) {
				String existingContentOfThisVariable = this.proxy.substitute("$" + iAVariableForThisAction + "$");
				String updatedValue = existingContentOfThisVariable + valueToAppend;
				this.proxy.setVariable( iAVariableForThisAction, updatedValue );
				Logger.logTraceInfo(className, methodName, "variable " + iAVariableForThisAction + " = " + updatedValue + " saved successfully."); 
			}
							
			this.processingComplete = true; //because any further matches of output processing would mean working-through unknown text
			Logger.logExit(className, methodName, "");
		}
		
		/**
		 * Determines, based on the pure output from the stream originating in "OUTPUT" from the ANT process, whether the object
		 * has been installed or not, as well as what message code from the trcmd process was generated, as well as the
		 * name of the resource.  The result is appended to the InstallAnywhere variable <action>.EXEC_RESULT.  
		 * @param line The chunk of output from the ant process, which we break-down to grab the success/failure result
		 * of the trcmd process.
		 */
		private void handleOutputStreamMsg(String line) 
		{
			/* The input line is expected to look like:
			 * [exec] CTGTRQ140I Operation completed successfully.
			*/
			final String methodName = "handleMsg";			
			Logger.logEnter(className, methodName, "");
			
			//we will break down the line into fields. Then try to discern CTGT....

			String[] msgComponents = line.trim().split("\\s+");
									
			String msgForExecution = "";
			String msgResult = "";
			StringBuilder msgBuilder = null;
						
			for ( int i = 0; i < msgComponents.length; i++ ) {
				
				// The i + 1 bound ensures a trailing "[exec]" with nothing after it is not matched
				// as a message token.
				if ( ( i + 1 < msgComponents.length ) && ( msgComponents[i].equals( exec ) ) ) {
					
					// The word right after "[exec]" is taken as the message code; SUCCESS only
					// when it is in ReportUtils.TCR_CLI_INSTALL_SUCCESS_CODES.
					if ( this.startsWithTcrCode( msgComponents[i+1] ) ) {
						if (this.determineIfSuccess( msgComponents[i+1] ) ) {
							msgResult = "SUCCESS";
						} else {
							msgResult = "FAILED";
						}
					} else {
						msgResult = "UNKNOWN";
					}				
					
					//the message is everything after "[exec]"
					for ( int j = i + 1; j < msgComponents.length; j++ ) {
						if ( msgBuilder == null ) {
							msgBuilder = new StringBuilder( msgComponents[j] );
						}
						else {
							msgBuilder.append( " " ).append( msgComponents[j] );
						}
					}
				
					String iAVariableForThisAction = this.getIAVariableForThisAction();		
					String valueToAppend = "";
					
					// Cannot be null once the bound check above passes, since at least one word
					// follows "[exec]".
					if ( msgBuilder == null ) {
						String noMessage = "Cannot determine output message for action: " + this.action + ", resource name: "
							+ this.resName;
						
						Logger.logException(new NonfatalInstallException( noMessage ) );				
						msgResult = "UNKNOWN"; 
						msgForExecution = RESULT_UNKNOWN;
					} else {
						msgForExecution = msgBuilder.toString();
					}
								
					// Same "resource;status;message@" format as handleCmdMsg, so readers of the
					// variable can split on "@" then ";".
					valueToAppend = resName + ";"  + msgResult  + ";" + msgForExecution + "@";
					// The eater of the other stream appends to the same variable.
					synchronized (this.proxy) {
						String existingContentOfThisVariable = this.proxy.substitute("$" + iAVariableForThisAction + "$"); 
						String updatedValue = existingContentOfThisVariable + valueToAppend;
						this.proxy.setVariable( iAVariableForThisAction, updatedValue );
						Logger.logTraceInfo(className, methodName, "variable " + iAVariableForThisAction + " = " + updatedValue + " saved successfully."); 
					}
					
					this.processingComplete = true; //because any further matches of output processing would mean working-through unknown 
									//text with vulnerability of unrelated key values (codes) .
					break;
				}
			}
			
			Logger.logExit(className, methodName, "");
		}

		/**
		 * Determines if a particular TCR command for add/update/remove report is successful or not. 
		 * @param objectCodeInDelimited A raw string which is a potential trcmd generated message code. 
		 * @return boolean If returns true; trcmd finished successfully. If false, then the trcmd did not complete successfully.
		 */
		private boolean determineIfSuccess( String objectCodeInDelimited ) 
		{
			final String methodName = "determineIfSuccess";			
			Logger.logEnter(className, methodName, "");
			
			final String [] TCR_CLI_INSTALL_SUCCESS_CODES = ReportUtils.TCR_CLI_INSTALL_SUCCESS_CODES;
			boolean result = false;
			String objectCode = objectCodeInDelimited.trim();
			
			for ( int i = 0; ( i < TCR_CLI_INSTALL_SUCCESS_CODES.length ); i ++ ) 
			{
				// Exact match after trimming; a code followed by punctuation in the same word does
				// not count as success.
				if ( TCR_CLI_INSTALL_SUCCESS_CODES[i].equals( objectCode ) ) 
				{
					result = true;
					Logger.logExit(className, methodName, "");
					return result;
				}
			}
			
			Logger.logExit(className, methodName, "");
			return result;
		}

		/**
		 * startsWithTcrCode(String) determines if passed-to parameter string starts with the CTGTR prefix of trcmd message codes.
		 * @param objectCodeInDelimited
		 * @return true if the string starts with CTGTR
		 */
		private boolean startsWithTcrCode( String objectCodeInDelimited ) {
			boolean startsWithTcr = false;
			if ( ( objectCodeInDelimited.startsWith( "CTGTR" ) ) )
				startsWithTcr = true;
			return startsWithTcr;
		}
		/**
		 * getIAVariableForThisAction() uses the action field to determine what IA variable we are to append 
		 * a trcmd generated message to.  
		 * @return The InstallAnywhere variable name where we can store the success or failure status or generated message code
		 * of the trcmd command.  
		 */
		private String getIAVariableForThisAction()
		{
			// For action "install" the variable is "install.EXEC_RESULT", read back as
			// "$install.EXEC_RESULT$" before appending.
			final String result =  action + "." + "EXEC_RESULT"; 
			return result;
		}
}
