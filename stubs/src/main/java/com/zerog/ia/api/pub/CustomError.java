/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The install log service: messages are kept until log() and then written to ReportInstaller.log
 * in $INSTALL_LOG_DESTINATION$; before that variable is set they wait for the next log().
 */
public class CustomError {
	public static final String LOG_FILE = "ReportInstaller.log";

	private final VariableAccess va;
	private final StringBuilder pending = new StringBuilder();
	private boolean started;

	CustomError(VariableAccess va) {
		this.va = va;
	}

	public void appendMessage(String message) {
		pending.append(message).append('\n');
	}

	public void log() {
		String dir = va.substitute("$INSTALL_LOG_DESTINATION$");
		if (dir.length() == 0)
			return;
		try (FileWriter w = new FileWriter(new File(dir, LOG_FILE), started)) {
			w.write(pending.toString());
			pending.setLength(0);
			started = true;
		} catch (IOException e) {
			System.err.println("Cannot write the install log: " + e.getMessage());
		}
	}
}
