/*
 * Tracks which BIRT data source panel the wizard is on, keeping all state in installer variables
 * between panels. The constructor reads the source count and the stored index, then moves the
 * index one forward after a NEXT action and one back after any other action. goNext and goPrevious
 * write the index the next construction will read, plus routing variables birt.next and birt.prev.
 */
package com.ibm.tcr.reportinstaller.ds;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.VariableAccess;

/**
 * Utils class for accessing and storing of Birt report data sources.
 *
 */
public class BirtDSUtils extends DSUtils {

	public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	private static final String className = "com.ibm.tcr.reportinstaller.ds.BirtDSUtils";

	public BirtDSUtils(VariableAccess va) {
		super(va);

		String quantityStr = va.substitute("$birt.ds.quantity$");
		// An empty count or "0" is stored as -1.
		if (quantityStr.length() == 0 || quantityStr.equals("0")) {
			dsQuantity = -1;
		} else {
			dsQuantity = Integer.parseInt(quantityStr);
		}

		String currentDSStr = va.substitute("$birt.ds.current$");
		if (currentDSStr.length() == 0)  {
			currentDS = -1;
		} else {
			currentDS = Integer.parseInt(currentDSStr);
		}

		// Example: stored index 2 becomes 3 after NEXT and 1 after PREV; an empty stored index
		// becomes -1, then 0 after NEXT.
		previousAction = va.substitute("$panel.action$");
		if (previousAction.equalsIgnoreCase("NEXT")) {
			currentDS++;
		} else {
			currentDS--;
		}
	}

	@Override
	public int getCurrentDataSource() {
		Logger.logEnter(className, "getCurrentDataSource", "");

		Logger.logExit(className, "getCurrentDataSource", "");
		return currentDS;
	}


	@Override
	public int getQuantity() {
		Logger.logEnter(className, "getBirtQuantity", "");

		Logger.logExit(className, "getBirtQuantity", "");
		return dsQuantity;
	}



	@Override
	public void goNext(boolean skip) {
		final String methodName = "goNext()";
		Logger.logEnter(className, methodName, "");

		va.setVariable("panel.action", "NEXT");
		// Below the count the stored index stays unchanged, so the next constructor's increment
		// moves one forward; at the count it routes to NONE. With a count of 3: index 2 stores 2
		// and shows source 3; index 3 stores 4. Above the count neither branch runs.
		if (currentDS < dsQuantity) {
			va.setVariable("birt.next", "BIRT");
			va.setVariable("birt.ds.current", currentDS);
		} else if (currentDS == dsQuantity) {
			va.setVariable("birt.next", "NONE");
			va.setVariable("birt.ds.current", "" + (currentDS + 1));
		}
		// The skip flag is kept per index, e.g. index 2 gives the name "$birt.ds.2.skip$".
		String template = "$birt.ds.%s.skip$";
		String skipStr = String.format(template, currentDS);
		va.setVariable(skipStr, String.valueOf(skip));


		Logger.logExit(className, methodName, "");

	}

	@Override
	public void goPrevious(boolean stayOnCurrent) {
		va.setVariable("panel.action", "PREV");
		// Staying on the current source stores currentDS + 1, so the next constructor's decrement
		// brings the index back to this same source.
		if (stayOnCurrent) {
			va.setVariable("birt.prev", "BIRT");
			va.setVariable("birt.ds.current", currentDS + 1);
		} else if (currentDS > 1) {
			va.setVariable("birt.prev", "BIRT");
			va.setVariable("birt.ds.current", currentDS);
		} else {
			va.setVariable("birt.prev", "COGNOS");
			va.setVariable("birt.ds.current", "0");
		}
	}

	@Override
	public String getPreviousAction() {
		return previousAction;
	}

}
