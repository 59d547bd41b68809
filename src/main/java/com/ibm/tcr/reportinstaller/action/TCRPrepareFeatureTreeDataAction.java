/*
 * Prepares the report feature choices for the installer's UI mode and raises a warning or an error
 * when the checked version does not support the reports. install resets two support flags in
 * reportsSupportStatus and reads the checked version. It then takes one of three paths: it filters
 * SELECTED_FEATURES_LIST (silent), fills the static console structures in FeatureTree (console),
 * or builds the checkable Swing tree in FeatureTree.GUITree (any other mode). Every path passes
 * the flag map and the version to Utils.checkSupported for each candidate feature.
 * validateReportsVersion runs last and turns the two flags into a warning, an error or no message.
 * Feature names are dotted paths of the form type.package or type.package.set.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.FeatureTree;
import com.ibm.tcr.reportinstaller.TCRFeatureTreeUtils;
import com.ibm.tcr.reportinstaller.console.ConsoleReportData;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.panel.CheckableTreeNode;
import com.ibm.tcr.reportinstaller.panel.CheckableTreeRenderer;
import com.ibm.tcr.reportinstaller.panel.ReportData;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.api.pub.VariableAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

/**
 * The fields carry the checked version and the support flags from install to the helper methods
 * that run inside the same call.
 */
public class TCRPrepareFeatureTreeDataAction extends CustomCodeAction {
    
    public static final String COPYRIGHT = "IBM Confidential\n"
            + "OCO Source Materials" + "\n" + "xxxx-xxx" + "\n"
            + "(C) Copyright IBM Corporation " + "2011" + ".  "
            + "All rights reserved." + "\n"
            + "The source code for this program is not published or "
            + "otherwise" + "\n" + "divested of its trade secrets, irrespective of what "
            + "has been" + "\n" + "deposited with the U.S. Copyright Office." + "\n"
            + "\n";
    
    private String className = this.getClass().getName();
    
    /**
     * Set in install from $VAR_CHECKED_TCR_VERSION$ before any helper runs. Every support check
     * uses it, and it is the message parameter.
     */
    private String TCRVersion;
    
    /**
     * Holds two flags keyed by Utils.ALL_REPORTS_SUPPORTED and Utils.NONE_REPORTS_SUPPORTED. The
     * map is handed to every Utils.checkSupported call, and validateReportsVersion reads it
     * afterwards.
     */
    Map<String, Boolean> reportsSupportStatus = new HashMap<String, Boolean>(
            2);
    
    /**
     * Localized label that initializeDisplayStructure places as the last console display entry.
     */
    private String continueInstallationLabel = installerProxy
            .substitute("$L{ReportInstaller.TCRFeatureTreeConsole.ContinueInstallation}");
    
    public void install(InstallerProxy iProxy) throws InstallException {
        final String methodName = "install";
        Logger.logEnter(className, methodName, "");
        
        // Both flags restart at true on each run. validateReportsVersion unboxes them, so these
        // entries must exist before it runs.
        reportsSupportStatus.put(Utils.ALL_REPORTS_SUPPORTED, true);
        reportsSupportStatus.put(Utils.NONE_REPORTS_SUPPORTED, true);
        
        TCRVersion = installerProxy
                .substitute("$VAR_CHECKED_TCR_VERSION$");
        
        // Mode choice: "SILENT" and "CONSOLE" match ignoring case, and every other value,
        // including an empty one, takes the GUI path.
        if (iProxy.substitute("$INSTALLER_UI$").equalsIgnoreCase(
                "SILENT")) {
            setVersionVariables(iProxy);
        }
        else if (iProxy.substitute("$INSTALLER_UI$").equalsIgnoreCase(
                "CONSOLE")) {
            createConsoleTreeStructure();
        }
        else {
            createGUITreeStructure();
        }
        
        // Runs after the structure is built, so it sees the flags as the support checks left them.
        validateReportsVersion(iProxy);
        
        Logger.logExit(className, methodName, "");
    }
    
    private void validateReportsVersion(InstallerProxy iProxy) {
        final String methodName = "validateReportsVersion";
        Logger.logEnter(className, methodName, "");
        
        boolean areAllRepSetsSupported =
                reportsSupportStatus.get(Utils.ALL_REPORTS_SUPPORTED);
        boolean areNoneRepSetsSupported =
                reportsSupportStatus.get(Utils.NONE_REPORTS_SUPPORTED);
        Logger.traceOut("allRepSetsSupported: " + areAllRepSetsSupported);
        Logger.traceOut("noneRepSetsSupported: " + areNoneRepSetsSupported);
        
        String messageTitle = null;
        
        // The checked version is the only parameter for both the warning and the error text.
        Object[] messageParameters = new Object[] { TCRVersion };
        
        // There are three outcomes: with neither flag true a warning is raised, with the none flag
        // true an error is raised, and with only the all flag true no message is raised. When both
        // flags are still true, the else branch is taken and the error wins.
        if (!areAllRepSetsSupported && !areNoneRepSetsSupported) {
            // resetWarningMessages is called before the warning is generated, as
            // resetErrorMessages is before the error.
            CustomError.resetWarningMessages(iProxy);
            Logger.logTraceInfo(className, methodName,
                    "Some reports are not supported.");
            String message;
            if (iProxy.substitute("$INSTALLER_UI$").equalsIgnoreCase(
                    "CONSOLE")) {
                message = "ReportInstaller.TCRFeatureTreePanel.NotAllRepsSupported.Console";
            }
            else
                if (iProxy.substitute("$INSTALLER_UI$").equalsIgnoreCase(
                        "SILENT")) {
                    message = "ReportInstaller.TCRFeatureTreePanel.NotAllRepsSupported.Silent";
                }
                else {
                    message = "ReportInstaller.TCRFeatureTreePanel.NotAllRepsSupported.GUI";
                }
            CustomError.generateWarningMessage(iProxy,
                    "ReportInstaller.TCRFeatureTreePanel.Warning", message, messageParameters);
        }
        else
            if (areNoneRepSetsSupported) {
                CustomError.resetErrorMessages(iProxy);
                Logger.logInfo(iProxy, className, methodName,
                        "There are no supported report sets.");
                String message;
                // Silent and console share one no-GUI error text; only the warning has separate
                // console and silent texts.
                if ((iProxy.substitute("$INSTALLER_UI$")
                        .equalsIgnoreCase("SILENT"))
                        || (iProxy
                                .substitute("$INSTALLER_UI$")
                                .equalsIgnoreCase("CONSOLE"))) {
                    message = "ReportInstaller.TCRFeatureTreePanel.NoneRepsSupported.NoGUI";
                }
                else {
                    message = "ReportInstaller.TCRFeatureTreePanel.NoneRepsSupported.GUI";
                }
                
                CustomError.generateErrorMessage(iProxy,
                        "ReportInstaller.TCRFeatureTreePanel.Error", message, messageParameters);
            }
        
        Logger.logExit(className, methodName, "");
    }
    
    private void setVersionVariables(InstallerProxy iProxy) {
        final String methodName = "setVersionVariables";
        Logger.logEnter(className, methodName, "");
        
        String selectedFeatures =
                iProxy.substitute("$SELECTED_FEATURES_LIST$");
        // Example: "a.x,a.y,b.z", where only a.y fails the check, becomes "a.x,b.z". An empty list
        // splits into one empty name, which is still checked.
        String[] reportSets = selectedFeatures.split(",");
        StringBuilder supportedReports = new StringBuilder();
        
        for (String reportPackage : reportSets) {
            if (Utils.checkSupported(reportPackage, TCRVersion,
                    reportsSupportStatus, installerProxy)) {
                if (supportedReports.length() == 0) {
                    supportedReports.append(reportPackage);
                }
                else {
                    supportedReports.append(",").append(reportPackage);
                }
            }
        }
        
        // When nothing passes, the variable is left as it was rather than set to empty.
        if (supportedReports.length() != 0) {
            String supportedReportsList = supportedReports.toString();
            Logger.logTraceInfo(className, methodName,
                    "Supported reports: " + supportedReportsList);
            iProxy.setVariable("$SELECTED_FEATURES_LIST$", supportedReportsList);
        }
        else {
            Logger.logTraceInfo(className, methodName,
                    "There are no supported reports");
        }
        Logger.logExit(className, methodName, "");
    }
    
    private void createConsoleTreeStructure() {
        Logger.logEnter(className, "createConsoleTreeStructure", "");
        // A new map replaces any earlier one. It is keyed by report type and holds the supported
        // console entries of that type.
        FeatureTree.consoleReportSets = new HashMap<String, List<ConsoleReportData>>();
        String[] reportTypes = TCRFeatureTreeUtils.getReportTypes(installerProxy);
        
        Logger.logTraceInfo(className, "createConsoleTreeStructure",
                "Report types: " + Arrays.toString(reportTypes));
        String[] reportPackages = null;
        String[] reportSets = null;
        List<ConsoleReportData> reportDataList = null;
        for (String reportType : reportTypes) {
            reportPackages = TCRFeatureTreeUtils.getReportPackages(installerProxy,
                    reportType);
            Logger.logTraceInfo(className, "createConsoleTreeStructure",
                    "Report packages: " + Arrays.toString(reportPackages) +
                            " for Report type: " + reportType);
            reportDataList = new ArrayList<ConsoleReportData>();
            for (String reportPackage : reportPackages) {
                reportSets = TCRFeatureTreeUtils.getReportSets(installerProxy,
                            reportType + "." + reportPackage);
                Logger.logTraceInfo(className, "createConsoleTreeStructure",
                        "Report sets: " + Arrays.toString(reportSets) +
                                " for Report type: " + reportType +
                                " and Report package: " + reportPackage);
                // A package with no sets is offered as the single feature "type.package".
                // Otherwise only its sets are checked and offered, and the package name itself is
                // not checked.
                if (reportSets.length == 0) {
                    String feature = reportType + "." + reportPackage;
                    if (Utils.checkSupported(feature,
                            TCRVersion, reportsSupportStatus,
                            installerProxy)) {
                        reportDataList.add(new ConsoleReportData(installerProxy,
                                feature));
                    }
                }
                else {
                    reportDataList.addAll(createReportData(installerProxy,
                            reportType + "." + reportPackage + ".", reportSets));
                }
            }
            // A type is stored even when its list is empty, and a repeated type name replaces the
            // earlier list.
            FeatureTree.consoleReportSets.put(reportType, reportDataList);
        }
        // Must follow the filling of consoleReportSets, because the display arrays are derived
        // from its keys.
        initializeDisplayStructure();
        Logger.logExit(className, "createConsoleTreeStructure", "");
    }
    
    private void initializeDisplayStructure() {
        Logger.logEnter(className, "initializeDisplayStructure", "");
        Set<String> reportTypes =
                FeatureTree.consoleReportSets.keySet();
        // The order of types follows the HashMap iteration of the key set, not the order returned
        // by getReportTypes.
        FeatureTree.reportTypesArray = new String[reportTypes.size()];
        FeatureTree.reportTypesArray = reportTypes
                .toArray(FeatureTree.reportTypesArray);
        // The two extra slots hold null at index n and the continue label at index n+1. With three
        // types the array is [name0, name1, name2, null, label], each name coming from the
        // variable "$type.displayname$".
        FeatureTree.reportTypesDisplayName = new String[FeatureTree.reportTypesArray.length + 2];
        for (int i = 0; i < FeatureTree.reportTypesArray.length; i++) {
            FeatureTree.reportTypesDisplayName[i] = installerProxy.substitute("$"
                    + FeatureTree.reportTypesArray[i] + ".displayname" + "$");
            
        }
        FeatureTree.reportTypesDisplayName[FeatureTree.reportTypesArray.length] =
                null;
        FeatureTree.reportTypesDisplayName[FeatureTree.reportTypesArray.length + 1] =
                continueInstallationLabel;
        
        Logger.logTraceInfo(className, "initializeDisplayStructure",
                "ReportTypesArray: " +
                        Arrays.toString(FeatureTree.reportTypesArray));
        Logger.logTraceInfo(className, "initializeDisplayStructure",
                "ReportTypesDisplayName: " +
                        Arrays.toString(FeatureTree.reportTypesDisplayName));
        
        Logger.logExit(className, "initializeDisplayStructure", "");
    }
    
    /**
     * reportType is a prefix that already ends in a dot, such as "type.pkg.", so set "s" becomes
     * "type.pkg.s". Unsupported sets are dropped, so the list can be shorter than reports, whose
     * length only sizes the initial capacity.
     */
    private List<ConsoleReportData> createReportData(VariableAccess va,
            String reportType, String[] reports) {
        
        List<ConsoleReportData> reportDataList = new ArrayList<ConsoleReportData>(
                reports.length);
        
        for (String reportSet : reports) {
            reportSet = reportType + reportSet;
            if (Utils.checkSupported(reportSet,
                    TCRVersion, reportsSupportStatus,
                    installerProxy)) {
                reportDataList.add(new ConsoleReportData(va, reportSet));
            }
        }
        return reportDataList;
    }
    
    private void createGUITreeStructure() {
        final String methodName = "createGUITreeStructure";
        
        Logger.logEnter(className, methodName, "");
        
        // The root and every report-type node get true as the second constructor argument. Package
        // and set nodes get the result of their own support check.
        CheckableTreeNode rootNode =
                new CheckableTreeNode("ROOT_NODE",
                        true);
        FeatureTree.GUITree = new JTree(rootNode);
        
        Logger.logTraceInfo(getClass().toString(), methodName,
                "Creating feature tree with reports:");
        
        for (String reportType : TCRFeatureTreeUtils.getReportTypes(installerProxy)) {
            String[] reportPackages =
                    TCRFeatureTreeUtils.getReportPackages(installerProxy, reportType);
            // Report types without packages get no node at all.
            if (reportPackages.length > 0) {
                Logger.logTraceInfo(getClass().toString(), methodName,
                        "Report type: " + reportType);
                ReportData reportData = new ReportData(installerProxy, reportType);
                CheckableTreeNode reportTypeNode =
                        new CheckableTreeNode(reportData,
                                true);
                rootNode.add(reportTypeNode);
                
                for (String reportPackage : reportPackages) {
                    Logger.logTraceInfo(getClass().toString(), methodName,
                            "Report package: " + reportPackage);
                    String report = reportType + "." + reportPackage;
                    ReportData features =
                            new ReportData(installerProxy, report);
                    // Unlike the console path, a package is checked here even when it has sets,
                    // and each of its sets is also checked separately.
                    CheckableTreeNode packagesNode =
                            new CheckableTreeNode(
                                    features,
                                    Utils.checkSupported(report,
                                            TCRVersion, reportsSupportStatus,
                                            installerProxy));
                    reportTypeNode.add(packagesNode);
                    
                    for (String reportSet : TCRFeatureTreeUtils.getReportSets(
                                installerProxy, reportType + "." + reportPackage)) {
                        Logger.logTraceInfo(
                                getClass().toString(), methodName,
                                "Report set: " + reportSet);
                        ReportData leaf =
                                new ReportData(installerProxy,
                                        reportType + "." + reportPackage +
                                                "." + reportSet);
                        packagesNode.add(new CheckableTreeNode(
                                        leaf,
                                        Utils
                                                .checkSupported(reportType +
                                                                "." + reportPackage +
                                                                "." + reportSet,
                                                        TCRVersion, reportsSupportStatus,
                                                        installerProxy)));
                    }
                }
            }
        }
        
        // The custom renderer draws the checkable nodes, and only one node can be selected at a
        // time. "JTree.lineStyle" set to "Angled" asks the Metal look and feel to draw connecting
        // lines.
        FeatureTree.GUITree.setCellRenderer(new CheckableTreeRenderer());
        FeatureTree.GUITree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        FeatureTree.GUITree.putClientProperty("JTree.lineStyle", "Angled");
        
        Logger.logExit(className, methodName, "");
    }
    
    public String getInstallStatusMessage() {
        // Like the other actions, this one reports its class name as the status text.
        return className;
    }
    
    public String getUninstallStatusMessage() {
        return null;
    }
    
    /**
     * Uninstall does no work for this action.
     */
    public void uninstall(UninstallerProxy uisproxy) throws InstallException {
    }
    
}
