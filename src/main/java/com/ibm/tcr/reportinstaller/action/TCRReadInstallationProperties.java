/*
 * Loads reports.properties from the extractor's reports directory into installer variables. It
 * then scans the directory of each type listed under report.types for package subfolders holding
 * package.properties. Each such file goes through loadAndSetPackageVariables, which publishes its
 * entries and returns the package codes it found. install joins those codes into one comma list
 * per type. A missing or unreadable properties file raises NonfatalInstallException, and uninstall
 * does nothing.
 */
package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

public class TCRReadInstallationProperties extends CustomCodeAction
{

    public static final String COPYRIGHT = "Northwind Confidential\n"
	    + "OCO Source Materials\n" + "xxxx-xxx\n"
	    + "(C) Copyright Northwind Ltd 2011."
	    + "  All rights reserved.\n"
	    + "The source code for this program is not published or otherwise\n"
	    + "divested of its trade secrets, irrespective of what has been\n"
	    + "deposited with the U.S. Copyright Office." + "\n\n";

    private String className = getClass().getName();
    private static final String REPORTS_PROPERTIES_FILE_NAME = "reports.properties";
    private static final String PACKAGE_PROPERTIES_FILE_NAME = "package.properties";
    private static final String SUFFIX_DIR = ".dir";
    private static final String REPORT_TYPES = "report.types";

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
	Logger.logInfo(ip, className, methodName,installerProxy.substitute(
			"$L{ReportInstaller.TCRReadInstallationProperties.LoadingCstmInstVars}"));

	String reportsDir = ip.substitute("$EXTRACTOR_DIR$") + File.separator
		+ "reports";
	Logger.logTraceInfo(className, methodName, "reportFileName:"
		+ REPORTS_PROPERTIES_FILE_NAME);
	Logger.logTraceInfo(className, methodName, "reportsDir:" + reportsDir);
	Properties p = new Properties();

	// try-with-resources closes the stream; a missing file aborts this action before any variable
	// is set.
	try (FileInputStream in = new FileInputStream(reportsDir + File.separator
		    + REPORTS_PROPERTIES_FILE_NAME)) {
	    p.load(in);
	} catch (FileNotFoundException e) {
	    Logger.logException(e);
	    throw new NonfatalInstallException("PropertiesFile not found");
	} catch (IOException e) {
	    Logger.logException(e);
	    throw new NonfatalInstallException(e.getMessage());
	}
	String[] types = null;
	Logger.logTraceInfo(className, methodName, "reading properties");
	// Every key, report.types included, is copied verbatim into an installer variable.
	// report.types is also split and trimmed, so " cognos, birt" yields the types "cognos" and
	// "birt".
	for (Enumeration<?> ii = p.keys(); ii.hasMoreElements();) {
	    String name = (String) ii.nextElement();
	    String aValue = p.getProperty(name);
	    if (name.equalsIgnoreCase(REPORT_TYPES)) {
		types = aValue.split(",");
		
		for (int i = 0; i < types.length; i++) {
		    types[i]=types[i].trim();
		}
	    }
	    ip.setVariable(name, aValue);
	}

	Logger.logTraceInfo(className, methodName, "for each report type, read type data and load packages data");
	// Without a report.types key, types stays null and no package directory is scanned.
	if (types != null ) {
        	for (String type : types) {
        	    String dirPropertyName = type + SUFFIX_DIR;
        	    String typePath = p.getProperty(dirPropertyName);
        	    ip.setVariable(dirPropertyName, typePath);
        	    
        	    Logger.logTraceInfo(className, methodName, "loading packages properties for type: " + type);
        	    
        	    // The type directory is resolved under reportsDir; e.g. type birt with birt.dir=br
        	    // gives <EXTRACTOR_DIR>/reports/br.
        	    String currTypePath = reportsDir + File.separator + typePath;
        	    Logger.logTraceInfo(className, methodName, "currTypePath:" + currTypePath);
        	    File typeDirectory = new File(currTypePath);
        	    // A type whose directory is absent is skipped without a log entry, and no
        	    // <type>.report.packages variable is set for it.
        	    if (typeDirectory.exists() && typeDirectory.isDirectory()) {
        		String reportPackages = "";
        		Logger.logTraceInfo(className, methodName, "typeDirectory:" + typeDirectory);
        		String[] listDirectories = typeDirectory.list();
        		
        		// Only subdirectories count as packages; plain files are ignored. A subfolder
        		// without package.properties is logged and skipped. Order follows File.list, which
        		// is not guaranteed sorted.
        		for (String currPkgDir: listDirectories) {
        		    currPkgDir = currTypePath + File.separator + currPkgDir;		    
        		    Logger.logTraceInfo(className, methodName, "fullCurrPkgPath" + currPkgDir);
        		    File packageDirectory = new File(currPkgDir);
        		    if (packageDirectory.isDirectory()) {
        			// buscar el properties
        			String fullCurrPkgPath = currPkgDir + File.separator + PACKAGE_PROPERTIES_FILE_NAME;
        			Logger.logTraceInfo(className, methodName, "Reading properties from file : " + fullCurrPkgPath);
        			File fullCurrPkgPathFile = new File(fullCurrPkgPath);
        			if (fullCurrPkgPathFile.isFile()) {
        			    String result = loadAndSetPackageVariables(ip, fullCurrPkgPath, type);
        			    // A package file yielding no codes, such as one with only rs keys, adds
        			    // nothing, so the joined list never has empty entries.
        			    if (!result.equalsIgnoreCase("")) {
        				if (reportPackages.equalsIgnoreCase("")) {
        				    reportPackages = result;
        				} else {
        				    reportPackages = reportPackages + "," + result;
        				}
        			    }
        			} else {
        			    Logger.logTraceInfo(className, methodName, "Package incomplete. Cannot find property file : " + fullCurrPkgPath + ".");
        			}
        		    }
        		}
        		
        		Logger.logTraceInfo(className, methodName, "Setting report packages for type(" + type + ".report.packages" + "): " + reportPackages);
        		// The variable is set only when at least one package code was found for this type.
        		if (!reportPackages.equalsIgnoreCase("")) {
        		    ip.setVariable(type + ".report.packages", reportPackages);
        		    Logger.logTraceInfo(className, methodName, "Report packages setted successfuly.");
        		}
        	    }
        	}
        	
	}
    }

    /**
     * Loads one package.properties file and sets installer variables from its entries. Returns the
     * distinct non-rs package codes as a comma list, or "" if there are none. Load failures raise
     * NonfatalInstallException.
     */
    private String loadAndSetPackageVariables(InstallerProxy ip,String fullCurrPkgPath, String type) throws InstallException {
	String methodName  = "loadAndSetPackageVariables";
	Properties packageProperties = new Properties();
	File fullCurrPkgPathFile = new File(fullCurrPkgPath);
	try (FileInputStream in = new FileInputStream(fullCurrPkgPath)) {
	    packageProperties.load(in);
	} catch (FileNotFoundException e) {
	    Logger.logException(e);
	    throw new NonfatalInstallException("PropertiesFile not found");
	} catch (IOException e) {
	    Logger.logException(e);
	    throw new NonfatalInstallException(e.getMessage());
	}
	
	String packages = "";

	for (Enumeration<?> ii = packageProperties.keys(); ii.hasMoreElements();) {
	    String name = (String) ii.nextElement();
	    String aValue = packageProperties.getProperty(name);
	    
	    // The package code is the key text before the first dot; e.g. "p1.version" gives "p1", and
	    // a key without a dot is its own code.
	    String pkg = name.split("\\.")[0];
	    Logger.logTraceInfo(className, methodName, "current pkg code :" + pkg);	    
	    
	    // Duplicates are found by re-splitting the current list. While packages is "", the split
	    // gives [""], so the first code is always added. rs keys are published below but never
	    // listed as packages.
	    if ( !Arrays.asList(packages.split(",")).contains(pkg) && !pkg.equalsIgnoreCase("rs")) {
		Logger.logTraceInfo(className, methodName, "pkg will be added to result");
		if (packages.equalsIgnoreCase("")) {
		    packages = pkg;
		}
		else{
		    packages += "," + pkg;
		}
	    }
	    if ( !pkg.equalsIgnoreCase("rs")) {
		// Non-rs keys are namespaced by type; e.g. type birt and key p1.version become
		// birt.p1.version.
		String currentKeyName = type + "." + name;
		Logger.logTraceInfo(className, methodName, "set variable key(" + name + ") value(" + aValue + ")");
		ip.setVariable(currentKeyName, aValue);
		// Every key containing "version" gets a sibling variable that points at build.xml beside
		// package.properties. e.g. birt.p1.version also sets
		// birt.p1.build.file=<pkgdir>/build.xml. String.replace swaps every occurrence of
		// "version" in the key.
		if (currentKeyName.contains("version")) {
		    String buildFileName = currentKeyName.replace("version", "build.file");
		    String buildFileValue = fullCurrPkgPathFile.getParent() + File.separator + "build.xml";
		    Logger.logTraceInfo(className, methodName, "set variable key(" + buildFileName + ") value(" + buildFileValue + ")");
		    ip.setVariable(buildFileName, buildFileValue);
		}
	    } else {
		// run script properties are not prefixed with the type
		String currentKeyName = name;
		Logger.logTraceInfo(className, methodName, "set variable key(" + name + ") value(" + aValue + ")");
		ip.setVariable(currentKeyName, aValue);
		// if version flag of the run script property
		Logger.logTraceInfo(className, methodName, "Processing run script variable: " + currentKeyName);
		// Same build.file derivation as above but unprefixed; e.g. rs.s1.version sets
		// rs.s1.build.file.
		if( currentKeyName.contains("version")){
		    String buildFileName = currentKeyName.replace("version", "build.file");
		    String buildFileValue = fullCurrPkgPathFile.getParent() + File.separator + "build.xml";
		    Logger.logTraceInfo(className, methodName, "set variable key(" + buildFileName + ") value(" + buildFileValue + ")");
		    ip.setVariable(buildFileName, buildFileValue);
		}
	    }

	}
        
	// The order of codes follows the Properties key enumeration, which is unspecified.
	Logger.logExit(className, methodName, "Return value: " + packages);
	
        return packages;
    }

    @Override
    public void uninstall(UninstallerProxy up) throws InstallException
    {
    }

}
