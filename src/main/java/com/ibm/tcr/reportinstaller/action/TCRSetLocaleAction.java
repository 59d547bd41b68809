package com.ibm.tcr.reportinstaller.action;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Locale;

/**
 * Sets the Java default locale to the locale chosen in the installer.
 */
public class TCRSetLocaleAction extends CustomCodeAction
{
	
	public static final String COPYRIGHT = "Examplesoft Confidential\n" + 
	"OCO Source Materials\n" + 
	"xxxx-xxx\n" + 
	"(C) Copyright Examplesoft Corporation 2011.  All rights reserved.\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" + 
	"deposited with the U.S. Copyright Office.\n\n";
	
	/** Logger class name to be used in logged messages. */
	private String className = this.getClass ().getName ();
	
	/**
	 * @return String which represents message for installer UI window.
	 */
	public String getInstallStatusMessage ()
	{
		return null;
	}
	
	/**
	 * @return String which represents message for uninstaller UI window.
	 */
	public String getUninstallStatusMessage ()
	{
		return null;
	}
	
	/**
	 * Sets the Java default locale from the INSTALLER_LOCALE variable.
	 */
	public void install ( InstallerProxy proxy ) throws InstallException
	{
		// Expected forms are a language such as "en" or a five-character locale such as "en_US".
		String installerLocale = proxy.substitute ( "$INSTALLER_LOCALE$" );
		try 
		{
			// user.language receives the language part only, e.g. "pt" for "pt_br".
			System.setProperty("user.language", installerLocale.length() == 5 ?
					installerLocale.substring(0, 2) : installerLocale );
			// For five characters, chars 0-1 are the language and 3-4 the country, e.g. "pt_br"
			// gives language "pt", country "BR"; the separator character itself is ignored.
			if(installerLocale.length() == 5)
				Locale.setDefault(new Locale( installerLocale.substring(0,2), 
						   installerLocale.substring(3).toUpperCase()));
			else
				Locale.setDefault(new Locale( installerLocale ));
		}
		catch ( Exception e )
		{
			Logger.logError(proxy, className, "install", "failed to set java locales to " + installerLocale );
			Logger.logException(e);
		}
		Logger.logTraceInfo(className, "install", "Java locales set to " + Locale.getDefault()) ;
		Logger.logTraceInfo(className, "install", "Default file encoding is set to " + System.getProperty("file.encoding"));		
	}
	/**
	 * Uninstallation doesn't do anything at all.
	 */
	public void uninstall ( UninstallerProxy proxy ) throws InstallException
	{
		// NOP		
	}
}
