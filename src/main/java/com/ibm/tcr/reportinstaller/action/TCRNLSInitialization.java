package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The purpose of this action is to load the report localization bundle from
 * the reports/nls directory of the extractor for the installer locale and to
 * copy its entries into installer variables.
 * 
 * 
 * 
 */
public class TCRNLSInitialization extends CustomCodeAction {
    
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
    
    private String className = this.getClass().getName();
    
    private static final String LOCALIZATION_DIRECTORY = "nls";
    private static final String LOCALIZATION_FILE =
            "reportsLocalization";
    private static final String INSTALLER_TITLE = "installer.title";
    
    /**
     * 
     * Getting the status message. - called by the installer.
     * 
     * @return status message
     * 
     */
    public String getInstallStatusMessage() {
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
        
        String pathToLocalizationFiles =
                iProxy.substitute("$EXTRACTOR_DIR$") + File.separator
                        + "reports" + File.separator + LOCALIZATION_DIRECTORY;
        Logger.logTraceInfo(className, methodName,
                "Report localization directory :" + pathToLocalizationFiles);
        Logger.logTraceInfo(className, methodName,
                "Report localization file :" + LOCALIZATION_FILE);
        // Without the reports/nls directory no bundle is loaded, and installer variables keep
        // whatever values they had.
        File localizationDirectory = new File(pathToLocalizationFiles);
        if (localizationDirectory.exists()) {
            ResourceBundle res = getResourceBundle(iProxy, localizationDirectory);
            setIAVariables(iProxy, res);
        }
        else {
            Logger.logTraceInfo(className, methodName,
                    "Localization directory: " + pathToLocalizationFiles +
                            " does not exist.");
        }
        Logger.logExit(className, methodName, "");
    }
    
    private ResourceBundle getResourceBundle(
            InstallerProxy iProxy,
            File pathToLocalizationFiles)
            throws NonfatalInstallException {
        String localeLiteral = iProxy.substitute("$INSTALLER_LOCALE$");
        // A five-character value such as "pt_br" gives language "pt" and country "BR", as
        // TCRSetLocaleAction reads it; any other value is the language. Bundle lookup falls back
        // through the usual ResourceBundle candidate names.
        Locale locale = localeLiteral.length() == 5 ? new Locale(localeLiteral.substring(0, 2),
                localeLiteral.substring(3).toUpperCase()) : new Locale(localeLiteral);
        URLClassLoader urlClassLoader = null;
        // the bundle is looked up in the localization directory
        URL url;
        try {
            url = pathToLocalizationFiles.toURI().toURL();
        }
        catch (MalformedURLException e) {
            Logger.logException(e);
            throw new NonfatalInstallException("Localization resource file problem.");
        }
        ClassLoader currentClassLoader =
                Thread.currentThread().getContextClassLoader();
        // The context class loader is the parent, so a bundle it can already see with the same
        // base name takes precedence over the directory.
        urlClassLoader = new URLClassLoader(new URL[] { url },
                currentClassLoader);
        // If no bundle is found at all, getBundle throws MissingResourceException, which is not
        // caught here.
        ResourceBundle resBundleReport =
                ResourceBundle.getBundle(
                        LOCALIZATION_FILE, locale, urlClassLoader);
        return resBundleReport;
    }
    
    private void setIAVariables(InstallerProxy iProxy, ResourceBundle res) {
        Enumeration<String> keyElements = res.getKeys();
        String key = null;
        while (keyElements.hasMoreElements()) {
            key = keyElements.nextElement();
            // Only installer.title goes to the built-in $INSTALLER_TITLE$ variable; every other
            // key becomes a variable with that exact key name.
            if (key.equals(INSTALLER_TITLE)) {
                // title variable has the special name
                iProxy.setVariable("$INSTALLER_TITLE$", res
                        .getString(key));
            }
            else {
                iProxy.setVariable(key, res.getString(key));
            }
        }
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
