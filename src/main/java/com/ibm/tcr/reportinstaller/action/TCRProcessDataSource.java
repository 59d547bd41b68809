package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.InputValidator;
import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Turns the selected feature list into installer variables: numbered Cognos and BIRT data source
 * names, their counts and cursors, and the combined set of database scripts. In silent mode it
 * then validates the response-file values for each of them.
 */
public class TCRProcessDataSource extends CustomCodeAction
{

    public static final String COPYRIGHT = "Northwind Confidential\n" + "OCO Source Materials\n" + "xxxx-xxx\n"
            + "(C) Copyright Northwind Ltd 2011."
            + "  All rights reserved.\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office." + "\n\n";

    private static final String REPORT_DBSCRIPTS = "%s.dbscripts";
    private static final String COGNOS_DS_NAME = "cognos.ds.%s.name";
    private static final String BIRT_DS_NAME = "birt.ds.%s.name";

    String className = getClass().getName();

    String[] birtDSNames;
    String[] cognosDSNames;
    Set<String> dataScripts;

    public TCRProcessDataSource()
    {
    }

    @Override
    public String getInstallStatusMessage()
    {
	return className;
    }

    @Override
    public String getUninstallStatusMessage()
    {
	return null;
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException
    {
	String methodName = "install";
	Logger.logEnter(className, methodName, "");
	Logger.logInfo(ip, className, methodName, installerProxy.substitute("$L{ReportInstaller.TCRProcessDataSource.ProcessingDS}"));

	String selectedFeatures = ip.substitute("$SELECTED_FEATURES_LIST$");

	// An empty feature list still splits into one empty element, so this branch runs and both
	// report lists simply come out empty.
	String[] selected = selectedFeatures.split(",");

	if(selected.length > 0){

	    String cognosReports[];
	    String birtReports[];
	    // A set, so a script named by several reports is recorded only once.
	    dataScripts = new HashSet<String>();

	    cognosReports = extractReports(selected, "cognos");

	    if(cognosReports.length > 0){
		cognosDSNames = getUniqueDataSourceNames(cognosReports);

		String data = "";
		for(int i=0; i<cognosDSNames.length; i++){
		    data+=" "+cognosDSNames[i];
		    // Names are numbered from 1, e.g. two data sources give cognos.ds.1.name and
		    // cognos.ds.2.name. The validators read their parameters with the same 1-based index.
		    ip.setVariable(String.format(COGNOS_DS_NAME, i+1), cognosDSNames[i]);
		}
		Logger.logTraceInfo(className, methodName, "The following COGNOS datasources were selected: " + data);

		for (String cognosReport : cognosReports) {
		    String strName = String.format(REPORT_DBSCRIPTS, cognosReport);
		    // Reads the variable "<report>.dbscripts", a comma-separated list of script names. An
		    // empty value adds nothing.
		    String value = ip.substitute("$" + strName + "$");
		    if (!value.equalsIgnoreCase("")) {
			String[] scripts = value.split(",");
			for (String script : scripts) {
			    dataScripts.add(script.trim());
			}
		    }
		}

		// The cursor starts at 0 and the next marker is COGNOS. With no Cognos reports, the marker
		// points at BIRT instead and the quantity is "0".
		ip.setVariable("cognos.ds.quantity", cognosDSNames.length);
		ip.setVariable("cognos.ds.current", "0");
		ip.setVariable("cognos.next", "COGNOS");

	    }
	    else{
		Logger.logTraceInfo(className, methodName, "No cognos reports were selected.");

		ip.setVariable("cognos.next", "BIRT");
		ip.setVariable("cognos.ds.quantity", "0");
	    }

	    birtReports = extractReports(selected, "birt");

	    if(birtReports.length > 0){
		birtDSNames = getUniqueDataSourceNames(birtReports);

		String data = "";
		for(int i=0; i<birtDSNames.length; i++){
		    data+=" "+birtDSNames[i];
		    ip.setVariable(String.format(BIRT_DS_NAME, i+1), birtDSNames[i]);
		}
		Logger.logTraceInfo(className, methodName, "The following BIRT datasources are selected: " + data);

		for (String birtReport : birtReports) {
		    String strName = String.format(REPORT_DBSCRIPTS, birtReport);
		    String value = ip.substitute("$" + strName + "$");
		    if (!value.equalsIgnoreCase("")) {
			String[] scripts = value.split(",");
			for (String script : scripts) {
			    dataScripts.add(script.trim());
			}
		    }
		}

		ip.setVariable("birt.ds.quantity", birtDSNames.length);
		ip.setVariable("birt.ds.current", "0");
		// With no BIRT reports the marker becomes NONE and the quantity "0".
		ip.setVariable("birt.next", "BIRT");
	    }
	    else{
		Logger.logTraceInfo(className, methodName, "No birt reports were selected.");

		ip.setVariable("birt.next", "NONE");
		ip.setVariable("birt.ds.quantity", "0");
	    }

	    if(!dataScripts.isEmpty()){
		String data = "";

		// Names are trimmed when added, so " a" and "a" are one set entry and count once in
		// scripts.quantity.
		for (String dataScript : dataScripts) {
		    dataScript = dataScript.trim();
		    if (data.equalsIgnoreCase("")) {
			data = dataScript;
		    } else {
			data += "," + dataScript;
		    }
		}

		ip.setVariable("db.scripts", data);
		ip.setVariable("scripts.quantity", dataScripts.size() + "");
		ip.setVariable("scripts.current", "0");
		ip.setVariable("script.next", "SCRIPT");
	    }
	    else{
		// The script variables are reset only when scripts.quantity already holds a value, so
		// variables never set stay unset.
		if (ip.substitute("$scripts.quantity$").length() > 0 ) {
		    ip.setVariable("db.scripts", "");
		    ip.setVariable("scripts.quantity", "0");
		    ip.setVariable("scripts.current", "0");
		    ip.setVariable("script.next", "NONE");
		}
	    }

	    // validate configuration parameters if this is a silent installation
	    if(Utils.isSilent(ip)){
		// May abort the installation when a required response-file value is empty or a driver file
		// is missing.
		validateSilentConfiguration();
	    }

	}
	else{
	    Logger.logTraceInfo(className, methodName, "There are no reports selected for installation.");
	}

	// Set on every path, including when nothing was selected.
	ip.setVariable("panel.action", "NEXT");

    }

    private void validateSilentConfiguration()
    {
	String methodName = "validateSilentConfiguration";
	Logger.logEnter(className, methodName, "");

	// The groups are checked in order, and each later group runs only if the earlier ones passed.
	// A Cognos failure skips the BIRT and script checks.
	int error = 0;
	// validate DSN data source parameters
	if (cognosDSNames != null){
	    if ( cognosDSNames.length > 0) {
		// A 1-based index, matching the cognos.ds.N.* variable names set in install.
		for (int i = 1; i <= cognosDSNames.length; i++) {
		    Logger.traceOut(className + "." + methodName + ": DSN data source: " + cognosDSNames[i - 1]);

		    boolean dsParamsOk = validateDsnDSParameters(i);
		    if (!dsParamsOk) {
			error = 1;
		    }
		}

	    }
	}
	// validate JDBS data source parameters if no validation error ocurrs during the DSN data sources validations
	if (birtDSNames != null && error == 0) {
	    // validate getted data sources
	    if (birtDSNames.length > 0) {
		for (int i = 1; i <= birtDSNames.length; i++) {
		    Logger.traceOut(className + "." + methodName + ": JDBC data source: " + birtDSNames[i - 1]);

		    boolean dsParamsOk = validateJdbcDSParameters(i);
		    if (!dsParamsOk) {
			error = 1;
		    }
		}
	    }
	}
	// validate data scripts if no validation error ocurrs during the data sources validations
	if (dataScripts != null && error == 0) {
	    if (dataScripts.size() > 0) {
		for (Iterator<String> iterator = dataScripts.iterator(); iterator.hasNext();) {
		    String scriptName = iterator.next();
		    Logger.traceOut(className + "." + methodName + ": Data script: " + scriptName);

		    boolean scriptParamsOk = validateDataScriptsParameters(scriptName);
		    if (!scriptParamsOk) {
			error = 1;
		    }
		}
	    }
	}

	// if an error occurs in the custom installation parameters, abort the installation
	if (error != 0) {
	    Logger.logTraceInfo(className, methodName, "Invalid configuration parameters provided in silent response file.");
	    String errorMsg = installerProxy.substitute("$L{ReportInstaller.TCRProcessDataSource.InvalidRspProps}");
	    Logger.logError(installerProxy, className, methodName, errorMsg);
	    // Exit code -1. This happens only after every data source in the failing group has been
	    // checked and logged.
	    installerProxy.abortInstallation(ReportUtils.RC_INSTALL_FAILED);
	}

	Logger.logExit(className, methodName, "");
    }

    /**
     * validateDataScriptsParameters - Validate custom installation parameters of the datascript
     *
     * @param scriptName
     * @return boolean
     */
    private boolean validateDataScriptsParameters(String scriptName)
    {
	String methodName = "validateDataScriptsParameters";
	Logger.logEnter(className, methodName, "");

	// construct an array with the run script parameters to be validated
	String[] dsParametersToValidate = {"rs.%s.user.name",
		"rs.%s.user.pass", "rs.%s.db.type",
		"rs.%s.jdbc.url", "rs.%s.jdbc.driver",
		"rs.%s.jdbc.driver.class"};

	// Scripts are keyed by script name, not by index, e.g. "$rs.<name>.skip$".
	String skipActionName = String.format("$rs.%s.skip$", scriptName);

	String skipAction = installerProxy.substitute(skipActionName);

	// if skip property is set, jump parameters validation
	if ( skipAction.equalsIgnoreCase("true")) {
	    // jump data script validation
	    Logger.logExit(className, methodName, "");
	    return true;
	}

	// Filled from the jdbc.driver parameter. Any empty parameter returns early, so a non-empty
	// value is in place by the time the driver files are checked.
	String jarsLocation = null;
	// parameters must be substituted by their values. For that, concnat the name of the data source on the parameter name
	for (String paramName : dsParametersToValidate) {
	    Logger.traceOut(className + "." + methodName + ": validating parameter " + paramName);
	    // E.g. the script name "s1" gives the key "rs.s1.user.name".
	    String paramKey = String.format(paramName, scriptName);
	    String paramValue = installerProxy.substitute("$" + paramKey + "$");
	    if(paramValue.length() == 0){
		Logger.logExit(className, methodName, "variable " + paramKey + " is empty.");
		return false;
	    }

	    if(paramName.equalsIgnoreCase("rs.%s.jdbc.driver")){
		jarsLocation = paramValue;
	    }
	}

	String missingFiles = InputValidator.getMissingFiles(jarsLocation);
	if (missingFiles != null) {
	    String errorMsg = String.format(installerProxy.substitute("$L{ReportInstaller.TCRGetBirtDSParametersPanel.FilesDoNotExist}"), missingFiles);
	    Logger.logError(installerProxy, className, methodName, errorMsg);
	    return false;
	}


	Logger.logExit(className, methodName, "");
	return true;
    }

    /**
     * validateJdbcDSParameters - Validate custom installation parameters of the JDBC Data source
     *
     * @param dsIndex
     * @return boolean
     */
    private boolean validateJdbcDSParameters(int dsIndex)
    {
	String methodName = "validateJdbcDSParameters";
	Logger.logEnter(className, methodName, "");

	boolean valid = true;
	// construct an array with the JDBC data source paramaters to be validated
	String[] dsParametersToValidate = {"birt.ds.%s.db.user.name", "birt.ds.%s.db.user.pass",
		"birt.ds.%s.db.type", "birt.ds.%s.jdbc.url", "birt.ds.%s.jdbc.driver", "birt.ds.%s.jdbc.driver.class"};

	// check if the data source must be skipped. For this case, jump the paramaters validation
	String skipDsName = String.format("$birt.ds.%s.skip$", dsIndex);
	String skipDs = installerProxy.substitute(skipDsName);
	// if skip property is set, jump parameters validation
	if ( skipDs.equalsIgnoreCase("true")) {
	    // jump JDBC data source validation
	    Logger.logExit(className, methodName, "");
	    return true;
	}

	String jarsLocation = null;
	// parameters must be substituted by their values. For that, concnat the name of the data source on the parameter name
	for (String paramName : dsParametersToValidate) {
	    Logger.traceOut(className + "." + methodName + ": validating parameter " + paramName);
	    // E.g. index 2 gives "birt.ds.2.jdbc.url".
	    String paramKey = String.format(paramName, dsIndex);
	    String paramValue = installerProxy.substitute("$" + paramKey + "$");
	    if(paramValue.length() == 0){
		Logger.logExit(className, methodName, "variable " + paramKey + " is empty.");
		return false;
	    }

	    if(paramName.equalsIgnoreCase("birt.ds.%s.jdbc.driver")){
		jarsLocation = paramValue;
	    }
	}

	String missingFiles = InputValidator.getMissingFiles(jarsLocation);
	if (missingFiles != null) {
	    String errorMsg = String.format(installerProxy.substitute("$L{ReportInstaller.TCRGetBirtDSParametersPanel.FilesDoNotExist}"), missingFiles);
	    Logger.logError(installerProxy, className, methodName, errorMsg);
	    return false;
	}

	Logger.logExit(className, methodName, "");
	return valid;
    }

    /**
     * validateDsnDsParameters- Validate custom installation parameters of the DSN data source
     *
     * @param dsIndex
     * @return boolean
     */
    private boolean validateDsnDSParameters(int dsIndex)
    {
	String methodName = "validateDsnDSParameters";
	Logger.logEnter(className, methodName, "");

	// construct an array with the DSN data source paramaters to be validated
	String[] dsParametersToValidate = {"cognos.ds.%s.db.user.name", "cognos.ds.%s.db.user.pass",
		"cognos.ds.%s.db.name", "cognos.ds.%s.db.type"};

	// check if the data source must be skipped. For this case, jump the paramaters validation
	String skipDsName = String.format("$cognos.ds.%s.skip$", dsIndex);
	String skipDs = installerProxy.substitute(skipDsName);
	// if skip property is set, jump parameters validation
	if ( skipDs.equalsIgnoreCase("true")) {
	    // jump DSN data source validation
	    Logger.logExit(className, methodName, "All configuration parameters are not empty.");
	    return true;
	}

	// parameters must be substituted by their values. For that, concnat the name of the data source on the parameter name
	for (String paramName : dsParametersToValidate) {
	    Logger.traceOut(className + "." + methodName + ": validating parameter " + paramName);
	    // The key is checked only for being non-empty. Unlike JDBC sources, no driver files are
	    // checked here.
	    paramName = String.format(paramName, dsIndex);
	    if(installerProxy.substitute("$" + paramName + "$").length() == 0){
		Logger.logExit(className, methodName, "variable " + paramName + " is empty.");
		return false;
	    }
	}

	Logger.logExit(className, methodName, "All configuration parameters are not empty.");
	return true;
    }



    /**
     * Collects the data source names from each report's "<report>.ds.name" list. Names are
     * trimmed, and each is kept once in first-seen order. E.g. "a, b" and "b,c" give [a, b, c].
     */
    private String[] getUniqueDataSourceNames(String[] reportCodes){

	ArrayList<String> dsnArr = new ArrayList<String>();

	for(String report: reportCodes){
	    String[] dsns = installerProxy.substitute("$" + report + ".ds.name" + "$").trim().split(",");

	    for(String dsn:dsns){
		dsn = dsn.trim();
		// The duplicate test is case-sensitive, so "A" and "a" are both kept.
		if(!dsnArr.contains(dsn)){

		    dsnArr.add(dsn);
		}
	    }

	}

	return dsnArr.toArray(new String[dsnArr.size()]);
    }

    /**
     * Keeps features whose text before the first dot equals the type, ignoring case. E.g.
     * "Cognos.r1" matches "cognos". The full feature code is returned.
     */
    private String[] extractReports(String[] selected, String type){

	ArrayList<String> reports = new ArrayList<String>();
	String[] codeParts;

	for(String sel: selected){
	    codeParts = sel.split("\\.");
	    if(codeParts.length >= 1 && codeParts[0].equalsIgnoreCase(type)){
		reports.add(sel);
	    }
	}

	return reports.toArray(new String[reports.size()]);
    }



    @Override
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    }

}
