/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
	/** Set by the host before any action is loaded; field initialisers read it. */
	public static InstallerProxy installerProxy;

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();

	public long getEstimatedTimeToInstall(InstallerProxy ip) {
		return 0;
	}
}
