/*
 * Builds a read-only, styled summary of post-install results each time the panel is set up. For
 * every runner in ReportUtils.TRCMD_ANT_RUNNERS it reads that action's EXEC_RESULT variable,
 * splits it into records and fields, and appends a colored status tag, the runner's label and a
 * message to one JTextPane. Records with SUCCESS, FAILED, another status or too few fields each
 * get their own layout. Document insertion errors are only logged, so the remaining entries are
 * still shown.
 */
package com.ibm.tcr.reportinstaller.panel;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TCRPostInstallSummaryPanel extends CustomCodePanel {
	
	public static final String COPYRIGHT = "IBM Confidential\n" + "OCO Source Materials\n" + "xxxx-xxx\n" + "(C) Copyright IBM Corporation 2011.  All rights reserved.\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.\n\n";
	private static final long serialVersionUID = 1L;
	
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		String methodName = "setupUI";
		String className = this.getClass().getName();
		Logger.logEnter(className, methodName, "");
		
		// Clears earlier content so each call rebuilds the summary instead of adding a second
		// scroll pane.
		this.removeAll();
		JTextPane results = new JTextPane();
		
		StyledDocument resDoc = results.getStyledDocument();
		
		// Six styles: bold headers at 12 or 13 point, plain messages at 11 point, and bold status
		// tags in green, red or black.
		Style bname = results.addStyle("BoldHeader", null);
		StyleConstants.setBold(bname, true);
		StyleConstants.setFontSize(bname, 12);
		
		Style nname = results.addStyle("RegularName", null);
		StyleConstants.setFontSize(nname, 11);
		
		Style sname = results.addStyle("SuccessName", null);
		StyleConstants.setFontSize(sname, 11);
		StyleConstants.setBold(sname, true);
		StyleConstants.setForeground(sname, Color.GREEN);
		
		Style fname = results.addStyle("FailedName", null);
		StyleConstants.setFontSize(fname, 11);
		StyleConstants.setBold(fname, true);
		StyleConstants.setForeground(fname, Color.RED);
		
		Style uname = results.addStyle("UndefName", null);
		StyleConstants.setFontSize(uname, 11);
		StyleConstants.setBold(uname, true);
		StyleConstants.setForeground(uname, Color.BLACK);
		
		Style hname = results.addStyle("HeaderName", null);
		StyleConstants.setFontSize(hname, 13);
		StyleConstants.setBold(hname, true);
		
		
		try {
			resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.InstallResults}") + "\n\n", hname);
		}
		catch(BadLocationException e) {
			Logger.logException(e);
		}
			
		// Each row gives an action name at [0] and a label expression at [1]; the action's results
		// are read from the variable <action>.EXEC_RESULT.
		for(int i = 0; i < ReportUtils.TRCMD_ANT_RUNNERS.length; i++) {
			String actionName = ReportUtils.TRCMD_ANT_RUNNERS[i][0];
			
			Logger.traceOut("Action: " + actionName + ", index: " + i);
			String variableName = actionName + "." + "EXEC_RESULT";
			// Records are separated by "@" and fields by ";": "k1;SUCCESS;ok@k2;FAILED;timeout"
			// yields two records, shown as a green SUCCESS line and a red FAILED line with
			// "timeout" indented beneath it.
			String[] exec_result_lines = customCodePanelProxy.substitute("$" + variableName + "$").split("@");
			
			for(int j = 0; j < exec_result_lines.length; j++) {
				
				// Blank records, such as one after a trailing "@", are skipped.
				if(exec_result_lines[j].trim().length() != 0) {
					
					String[] item = exec_result_lines[j].split(";");
					// The first field is treated as a variable name; if it resolves to null or
					// empty, the raw key is shown instead.
					String individualMessage = customCodePanelProxy.substitute("$" + item[0] + "$");
					if(individualMessage != null && individualMessage.length() != 0) {
						/* Everything is okay */
					}
					else {
						individualMessage = item[0];
					}
					// Fewer than three fields means no usable status. String.split drops trailing
					// empty fields, so "k;SUCCESS;" also has two fields and lands here, getting
					// the default message that names the action.
					if(item.length < 3) {
						Logger.logTraceError(className, methodName, "Unknown output status message format. Action " + actionName + " during " + j + "-th operation " + "has produced incomprehensible output. See logs for details.");
						try {
							resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}") + "\t", uname);
							resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[i][1]) + "\n", bname);
							resDoc.insertString(resDoc.getLength(), "    " + String.format(customCodePanelProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.INST_UNKNOWN_DEFAULT_MSG}"), actionName) + "\n\n", nname);
						}
						catch(BadLocationException e) {
							Logger.logException(e);
						}
					}
					else {
						try {
							// SUCCESS lines show no detail; FAILED and any other status print
							// item[2] indented on the next line.
							if(item[1].equals("SUCCESS")) {
								resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.SUCCESS}") + "\t", sname);
								resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[i][1]) + ": " + individualMessage + "\n\n", bname);
							}
							else if(item[1].equals("FAILED")) {
								resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.FAILED}") + "\t", fname);
								resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[i][1]) + ": " + individualMessage + "\n", bname);
								resDoc.insertString(resDoc.getLength(), "    " + item[2] + "\n\n", nname);
							}
							else {
								resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}") + "\t", uname);
								resDoc.insertString(resDoc.getLength(), customCodePanelProxy.substitute(ReportUtils.TRCMD_ANT_RUNNERS[i][1]) + ": " + individualMessage + "\n", bname);
								resDoc.insertString(resDoc.getLength(), "    " + item[2] + "\n\n", nname);
							}
						}
						catch(BadLocationException e) {
							Logger.logException(e);
						}
					}
				}
			}
		}
		
		this.add(new JScrollPane(results));
		// Editing is turned off only after all text is inserted; programmatic inserts into the
		// document work either way.
		results.setEditable(false);
		Logger.logExit(className, methodName, "");
		return true;
	}
	
}
