/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

public interface InstallerControl {
	/** Ends the installation with the given exit code once the running step returns. */
	void abortInstallation(int exitCode);
}
