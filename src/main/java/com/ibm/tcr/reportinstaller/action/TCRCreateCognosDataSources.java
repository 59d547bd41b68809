package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.ds.CognosDataSource;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * This action purpose is to create new COGNOS data sources. The
 * cognos.ds.quantity variable contains the number of new data sources. The
 * data of each data source are in the installer variables named:
 * <ul>
 * <li>cognos.ds.1.skip - if true will not create the data source</li>
 * <li>cognos.ds.1.name - name of the data source</li>
 * <li>cognos.ds.2.skip - if true will not create the data source</li>
 * ...
 * </ul>
 */
public class TCRCreateCognosDataSources extends CustomCodeAction {
    /**
     * Link to the copyrights of the class.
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
    
    public final String className = getClass().getName();
    
    /**
     * 
     * Getting the status message. - called by the installer.
     * 
     * @return status message
     * 
     */
    public String getInstallStatusMessage() {
        return installerProxy
                .substitute("$L{ReportInstaller.TCRCreateCognosDataSources.CrtngCognosDS}");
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
     * 
     * @param iProxy
     *            input parameter of type InstallerProxy
     * @exception InstallException
     *                if the method fails for some reason
     */
    public void install(InstallerProxy iProxy) throws InstallException {
        final String methodName = "install";
        boolean errorOccurred = false;
        Logger.logEnter(className, methodName, "");
        String dsQuantityStr = iProxy
                .substitute("$cognos.ds.quantity$");
        // An empty count variable means there is nothing to create; it is logged and no exception
        // is raised.
        if (!dsQuantityStr.equalsIgnoreCase("")) {
            Logger.logTraceInfo(className, methodName,
                    "Number of COGNOS data sources: " + dsQuantityStr);
            int dsQuantity = 0;
            // converting number of data sources from string into int
            try {
                // A value that is not a plain decimal integer, such as "2 " or "two", stops the
                // action before any data source is created.
                dsQuantity = Integer.parseInt(dsQuantityStr);
            }
            catch (NumberFormatException ne) {
                Logger.logException(ne);
                throw new NonfatalInstallException(
                        "Couldn't convert string='" + dsQuantityStr + "' to int value.");
            }
            String dsName = "";
            String dsSkip = "";
            String dsVarNamePref = "";
            int resultStatus = 0;
            // A zero or negative count logs nothing here and leaves the loop below without
            // iterations.
            if (dsQuantity > 0) {
                String creatingDS = installerProxy
                        .substitute("$L{ReportInstaller.TCRCreateCognosDataSources.CrtngCognosDS}");
                Logger.logInfo(iProxy, className, methodName, creatingDS);
            }
            // Data source variables are numbered from 1, so a count of 3 reads cognos.ds.1 through
            // cognos.ds.3.
            for (int i = 1; i <= dsQuantity; i++) {
                String dsIndex = "";
                try {
                    dsIndex = String.format("%s", i);
                    dsVarNamePref = String.format("cognos.ds.%s.skip", dsIndex);
                    dsSkip = Utils.substitute(iProxy, "$"
                            + dsVarNamePref + "$",
                            className);
                    
                    dsVarNamePref = String.format("cognos.ds.%s.name", dsIndex);
                    dsName = Utils.substitute(iProxy, "$"
                            + dsVarNamePref + "$",
                            className);
                }
                catch (InstallException ie) {
                    // A data source whose variables cannot be read is skipped, and the remaining
                    // ones are still tried.
                    Logger.logException(ie);
                    errorOccurred = true;
                    continue;
                }
                
                // Only the exact text "true", in any letter case, skips a data source; an empty or
                // other value creates it.
                if (!dsSkip
                        .equalsIgnoreCase("true")) {
                    Logger.logTraceInfo(className, methodName,
                            "Creating data source: " + dsName);
                    try {
                        // The 1-based index is passed along with the name, so it has to stay the
                        // same as the variable number.
                        resultStatus = CognosDataSource.create(i, dsName, iProxy);
                        // A non-zero exit code counts as a failure, but the loop goes on with the
                        // next data source.
                        if (resultStatus != 0) {
                            errorOccurred = true;
                            Logger.logTraceError(className, methodName,
                                    "Cognos data source :" + dsName + " could not be created. Exit code of the "
                                            + "command was " + resultStatus);
                        }
                    }
                    catch (Exception e) {
                        Logger.logException(e);
                        errorOccurred = true;
                    }
                }
                else {
                    Logger.logTraceInfo(className, methodName,
                            "Data source :" + dsName + " was chosen not to be created. " + "Skipping creation of data source: " +
                                    dsName);
                }
            }
            // All data sources are tried first, and a single nonfatal exception is raised at the
            // end if any one failed.
            if (errorOccurred) {
                throw new NonfatalInstallException("Error occured during creating COGNOS datasource action.");
            }
        }
        else {
            Logger.logTraceInfo(className, methodName,
                    "There is no COGNOS data sources to be created.");
        }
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
    
    public long getEstimatedTimeToInstall(InstallerProxy ip) {
        return 1000L;
    }
}
