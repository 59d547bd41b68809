/*
 * Tracks the Cognos data source panels with the same variable-based index scheme, under cognos.*
 * names. The constructor steps forward only when the action is NEXT and cognos.next is COGNOS;
 * otherwise it steps back. goNext hands over to BIRT after the last source, and goPrevious hands
 * over to NONE before the first.
 */
package com.ibm.tcr.reportinstaller.ds;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.VariableAccess;

public class CognosDSUtils extends DSUtils {


    public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	private static final String className = "com.ibm.tcr.reportinstaller.ds.CognosDSUtils";


	public CognosDSUtils(VariableAccess va) {
		super(va);

		String currentDSStr = va.substitute("$cognos.ds.current$");
		if (currentDSStr.length() == 0) {
			currentDS = -1;
		} else {
			currentDS = Integer.parseInt(currentDSStr);
		}

		String quantityStr = va.substitute("$cognos.ds.quantity$");
		if (quantityStr.length() == 0 || quantityStr.equals("0")) {
			dsQuantity = -1;
		}
		else {
			dsQuantity = Integer.parseInt(quantityStr);
		}

		previousAction = va.substitute("$panel.action$");

		String next = va.substitute("$cognos.next$");
		// A NEXT arrival while cognos.next holds anything other than COGNOS still decrements, e.g.
		// stored 2 gives 1.
		if (previousAction.equalsIgnoreCase("NEXT") && next.equalsIgnoreCase("COGNOS")) {
			currentDS++;
		}
		else {
			currentDS--;
		}
	}




	@Override
	public void goNext(boolean skip) {
		Logger.logEnter(className, "goNext()", "");

		va.setVariable("panel.action", "NEXT");
		// With a count of 2: index 1 stores 1 so the next panel shows source 2; index 2 routes to
		// BIRT and stores 3.
		if (currentDS < dsQuantity) {
			va.setVariable("cognos.next", "COGNOS");
			va.setVariable("cognos.ds.current", currentDS);
		}
		else if (currentDS == dsQuantity) {
			va.setVariable("cognos.next", "BIRT");
			va.setVariable("cognos.ds.current", "" + (currentDS + 1));
		}
		// Per-index skip flag, e.g. index 1 gives "$cognos.ds.1.skip$".
		String skipStr = "$cognos.ds.%s.skip$";
		skipStr = String.format(skipStr, currentDS);
		va.setVariable(skipStr, String.valueOf(skip));


		Logger.logExit(className, "goNext()", "");
	}

	@Override
	public void goPrevious(boolean stayOnCurrent) {
		va.setVariable("panel.action", "PREV");

		if (stayOnCurrent) {
			va.setVariable("cognos.prev", "COGNOS");
			va.setVariable("cognos.ds.current", currentDS + 1);
		}
		else if (currentDS > 1) {
			va.setVariable("cognos.prev", "COGNOS");
			va.setVariable("cognos.ds.current", currentDS);
		}
		else {
			va.setVariable("cognos.prev", "NONE");
			va.setVariable("cognos.ds.current", "0");
		}
	}
}
