package com.ibm.tcr.reportinstaller;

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
import java.util.logging.Logger;

/**
 * Loads the strings of the nls bundle for the installer locale and publishes each key as an
 * installer variable, so screens can refer to them by name.
 */
public class TCRNLSInitialization extends CustomCodeAction {

	/**
	 * This class loads any localized strings based on the current locale.
	 * These are loaded as IA variables to be used on various screens
	 * 
	 */
	private static final String LOCALIZATION_DIRECTORY = "nls";
	private static final String LOCALIZATION_FILE = "reportsLocalization";
	private static final String INSTALLER_TITLE = "installer.title";
	
	private String className = this.getClass().getName();
	
	private Logger logger = Logger.getLogger(this.getClass().getName());

	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return null;
	}



	/*
	 * (non-Javadoc)
	 *
	 * Add any localized strings to the installation variables.
	 *
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy ip) throws InstallException {
		String methodName = "install";
		logger.entering(className, methodName);
		
		// report localization directory
		String localizationDirPath = ip.substitute("$EXTRACTOR_DIR$") + File.separator 
										+ "reports" + File.separator + LOCALIZATION_DIRECTORY;
		logger.info("report localization directory :" + localizationDirPath);
		logger.info("report localization file :" + LOCALIZATION_FILE);
		
		// get a resource bundle for the current internationalization
		File localizationDir = new File(localizationDirPath);
		// A missing directory is not an error; no variables are set and the install goes on.
		if (localizationDir.exists()){
			setIAVariables(ip, getResourceBundle(ip, localizationDir));
		} else {
			logger.info("Localization directory: " + localizationDirPath + " does not exist.");
		}
		logger.exiting(className, methodName);
				

	}

	private ResourceBundle getResourceBundle(InstallerProxy ip, File localizationDir) 
										throws NonfatalInstallException {
		// A five-character value such as "pt_br" gives language "pt" and country "BR", as
		// TCRSetLocaleAction reads it; any other value is the language.
		String localeFromIA = ip.substitute("$INSTALLER_LOCALE$");
		Locale locale = localeFromIA.length() == 5 ? new Locale(localeFromIA.substring(0, 2),
				localeFromIA.substring(3).toUpperCase()) : new Locale(localeFromIA);
		
		URL[] localizationDirURL= null;
		try {
			localizationDirURL= new URL[]{localizationDir.toURI().toURL()};
		} catch (MalformedURLException e) {
			logger.throwing(className, "getResourceBundle", e);
			throw new NonfatalInstallException("Localization resource file problem.");
		}
		 // The bundle loader searches only the nls directory, and falls back to the context loader
		 // as its parent.
		 ClassLoader parentLoader = Thread.currentThread().getContextClassLoader();
		 
		 // If no properties file matches the locale or the base name, getBundle throws
		 // MissingResourceException, and install does not catch it.
		 return ResourceBundle.getBundle(LOCALIZATION_FILE, locale, new URLClassLoader(localizationDirURL, parentLoader));
	}
	
	private void setIAVariables(InstallerProxy ip, ResourceBundle rb) {
		Enumeration<String> keys = rb.getKeys();
		
		String key = null;
		while (keys.hasMoreElements()){
			key = keys.nextElement();
			// This one key is published under the installer's own title variable; every other key
			// keeps its bundle name.
			if (key.equals(INSTALLER_TITLE)){
				ip.setVariable("$INSTALLER_TITLE$", rb.getString(key));
			} else {
				ip.setVariable(key, rb.getString(key));
			}
		}

	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub
	 * .UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {

	}
}
