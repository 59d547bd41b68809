/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction {
	/** Set by the host before any console action is loaded; field initialisers read it. */
	public static CustomCodeConsoleProxy consoleProxy;

	/** False skips the action. */
	public boolean setup() {
		return true;
	}

	public abstract void executeConsoleAction() throws PreviousRequestException;
}
