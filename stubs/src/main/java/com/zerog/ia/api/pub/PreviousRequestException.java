/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

/** Thrown by a console prompt at which the user typed "back". */
public class PreviousRequestException extends Exception {
	private static final long serialVersionUID = 1L;
}
