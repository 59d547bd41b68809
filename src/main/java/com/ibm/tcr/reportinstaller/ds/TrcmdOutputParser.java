/*
 * Wraps the standard output and error streams of a running process in line readers, then scans the
 * output for marker texts and keeps a short display message. Callers run parseStdInput first and
 * then read the result with getDisplayMessage, which returns the empty string until a matching
 * line has been seen.
 */
package com.ibm.tcr.reportinstaller.ds;

import com.ibm.tcr.reportinstaller.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TrcmdOutputParser {
	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	private String message = "";
	private BufferedReader stdInput, stdError;

	public TrcmdOutputParser(Process pr) {
		stdInput = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		stdError = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
	}

	public void parseStdInput() {
		// Reset so each parse starts empty; once a line matches, the message stays set even if
		// later lines do not match.
		message = "";

		String s = null;
		try {
			// readLine returns null only at end of stream, so the loop waits until the process
			// closes its output.
			while ((s = stdInput.readLine()) != null) {
				if (s.contains("CTGTRQ113I")) {
				}

				if (s.contains("CM-REQ-4024"))
					message = "already exist";
			}
		} catch (IOException e) {
			// An I/O failure ends the loop and keeps whatever message was set before it.
			Logger.logException(e);
		}
	}

	public String getDisplayMessage() {
		return message;
	}

}
