/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstallException(String message) {
		super(message);
	}
}
