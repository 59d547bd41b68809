/*
 * Builds the end-of-install summary from result variables left by each Ant runner listed in
 * ReportUtils.TRCMD_ANT_RUNNERS, then hands it to Logger.logInstallationFinished. For a runner R,
 * the variable R.EXEC_RESULT holds entries separated by '@', each of the form name;status;details.
 * Each entry becomes a title line "R(title): localized status". When details exist, a localized
 * "Information" prefix and the details follow, and the entry ends with a newline. Runners are read
 * in array order and entries in string order, so the summary keeps that order.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * This action is called at the end of the installation. Its purpose is to
 * evaluate the status of the installation process.
 * 
 * 
 * 
 */
public class TCRInstallationStatusAction extends CustomCodeAction {
    
    /**
     * copyrights.
     */
    public static final String COPYRIGHT =
            "IBM Confidential\n" + "OCO Source Materials" + "\n"
                    + "xxxx-xxx" + "\n"
                    + "(C) Copyright IBM Corporation " + "2011" + ".  "
                    + "All rights reserved." + "\n"
                    + "The source code for this program is not published or "
                    + "otherwise" + "\n"
                    + "divested of its trade secrets, irrespective of what "
                    + "has been" + "\n"
                    + "deposited with the U.S. Copyright Office." + "\n"
                    + "\n";
    private final String className = this.getClass().getName();
    
    /**
     * 
     * Getting the status message. - called by the installer.
     * 
     * @return status message
     * 
     */
    public String getInstallStatusMessage() {
        // The install status shown by the installer is the class name, not a localized text.
        return className;
    }
    
    /**
     * 
     * Getting the uninstall status message. - called by the installer.
     * 
     * @return uninstall status message
     * 
     */
    public String getUninstallStatusMessage() {
        return null;
    }
    
    /**
     * 
     * The main action code.
     * 
     * @param iProxy
     *            input parameter of type InstallerProxy
     * @exception InstallException
     *                if the method fails for some reason
     */
    public void install(InstallerProxy iProxy) throws InstallException {
        final String methodName = "install";
        Logger.logEnter(className, methodName, "");
        
        final StringBuilder finalMessage = new StringBuilder();
        // The first column of row j is the runner name; it serves both as the variable prefix and
        // as the title prefix.
        for (int j = 0; j < ReportUtils.TRCMD_ANT_RUNNERS.length; j++) {
            String variableName = ReportUtils.TRCMD_ANT_RUNNERS[j][0]
                    + "." + "EXEC_RESULT";
            String variableStatusValue = installerProxy.substitute("$"
                    + variableName + "$");
            
            // entries are separated by '@', fields of an entry by ';'
            String[] variableStatus = variableStatusValue
                    .split("@");
            
            for (int i = 0; i < variableStatus.length; i++) {
                // Blank pieces, such as the empty string before a leading '@' or whitespace
                // between two '@', produce no output.
                if (variableStatus[i].trim().length() != 0) {
                    String titleMessage = "";
                    String statusMessage = "";
                    String informationMessage = "";
                    
                    String[] specificStatus = variableStatus[i]
                            .split(";");
                    // The first field is itself treated as a variable name. When its substitution
                    // is null or empty, the raw field is shown instead.
                    titleMessage = installerProxy.substitute("$" + specificStatus[0] + "$");
                    
                    if (titleMessage == null
                            || titleMessage.length() == 0) {
                        titleMessage = specificStatus[0];
                    }
                    titleMessage = ReportUtils.TRCMD_ANT_RUNNERS[j][0]
                            + "(" + titleMessage + ")";
                    
                    // String.split drops trailing empty fields, so "load;SUCCESS;" and
                    // "load;SUCCESS" both give two fields. Both are reported as UNKNOWN with the
                    // cannot-determine text, even though the status word is SUCCESS. Only entries
                    // with three or more fields reach the status checks below.
                    if (specificStatus.length < 3) {
                        statusMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}");
                        informationMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.CannotDetermineStatus}");
                    }
                    else if (specificStatus[1]
                            .equals("SUCCESS")) {
                        // A success shows no details line, and any third field is ignored.
                        statusMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.SUCCESS}");
                    }
                    else if (specificStatus[1]
                            .equals("FAILED")) {
                        statusMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.FAILED}");
                        // Example: runner "R" with entry "load;FAILED;timeout", where "$load$"
                        // substitutes to nothing, gives "R(load): <FAILED text>\n<Information
                        // text> timeout\n".
                        informationMessage = specificStatus[2];
                    }
                    else if (specificStatus[1]
                            .equals("UNKNOWN")) {
                        statusMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}");
                        informationMessage = specificStatus[2];
                    }
                    else {
                        // A status word that is not recognised is shown as the localized UNKNOWN.
                        statusMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.UNKNOWN}");
                        informationMessage = installerProxy
                                .substitute("$L{ReportInstaller.TCRPostInstallSummaryPanel.CannotDetermineStatus}");
                    }
                    String infoText = iProxy
                            .substitute("$L{ReportInstaller.TCRInstallationStatusAction.Information}");
                    finalMessage.append(titleMessage).append(": ").append(
                            statusMessage).append("\n");
                    // Without details the entry still gets the newline below, which leaves an
                    // empty line after its title line.
                    if (informationMessage.length() > 0) {
                        finalMessage.append(infoText + " ").append(informationMessage);
                    }
                    finalMessage.append("\n");
                }
            }
        }
        // This call is made even when no entry produced output; the message is then empty.
        Logger.logInstallationFinished(installerProxy,
                finalMessage.toString());
        Logger.logExit(className, methodName, "");
    }
    
    /**
     * Nothing is done on uninstall.
     * 
     * 
     * @param uProxy
     *            input parameter of type UninstallerProxy
     * @exception InstallException
     *                if the method fails for some reason
     */
    public void uninstall(UninstallerProxy uProxy) throws InstallException {
    }
}
