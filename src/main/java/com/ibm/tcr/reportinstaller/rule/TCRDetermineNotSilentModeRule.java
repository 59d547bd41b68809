/*
 * Installer rule that evaluates to true only when the installer is not in silent mode. It inverts
 * ReportUtils.isSilentMode on the rule proxy and traces which case applied.
 */
package com.ibm.tcr.reportinstaller.rule;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeRule;

/**
 * Check if the installer is in silent mode
 */
public class TCRDetermineNotSilentModeRule extends CustomCodeRule {
    public static final String COPYRIGHT = "Examplesoft Confidential" + "\n"
    + "OCO Source Materials" + "\n" + "xxxx-xxx" + "\n"
    + "(C) Copyright Examplesoft Inc. 2011.  All rights reserved." + "\n"
    + "The source code for this program is not published or otherwise" + "\n"
    + "divested of its trade secrets, irrespective of what has been" + "\n"
    + "deposited with the U.S. Copyright Office." + "\n" + "\n";

    /*
     * (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeRule#evaluateRule()
     */
    @Override
    public boolean evaluateRule() {
        Logger.traceOut("Evaluating $INSTALLER_UI$ ... ");
        // A true result from the silent check makes the rule return false, and a false result
        // makes it return true.
        boolean silentmode = ReportUtils.isSilentMode(ruleProxy);
        if (silentmode) {
            Logger.traceOut("Installer is running in silent mode");
            return false;
        } else {
            Logger.traceOut("Installer is not running in silent mode");
            return true;
        }
    }

}
