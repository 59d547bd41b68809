package com.ibm.tcr.reportinstaller.ds;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.VariableAccess;

/**
 * Class with DataSource utils for instructions approach.
 */
public class DataScriptsDSUtils extends DSUtils
{

	public static final String COPYRIGHT = "Example Vendor Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Vendor 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";
	
	private static final String className = "com.ibm.tcr.reportinstaller.ds.DataScriptsDSUtils";

	private String currentDSName;

	/**
	 * Constructor initializes variables.
	 * 
	 * @param va
	 *            an instance of <code>VariableAccess</code>.
	 */
	public DataScriptsDSUtils(VariableAccess va)
	{
		super(va);
		String sCurrent = va.substitute("$scripts.current$");
		// An empty value means no script has been reached yet, so -1 is stored; otherwise the text
		// must parse as an integer or the constructor throws NumberFormatException.
		if (sCurrent.length() == 0)
			currentDS = -1;
		else
			currentDS = Integer.parseInt(sCurrent);

		String sQuantity = va.substitute("$scripts.quantity$");
		// Both an empty value and "0" map to -1, so getQuantity never returns 0.
		if (sQuantity.length() == 0 || sQuantity.equals("0"))
			dsQuantity = -1;
		else
			dsQuantity = Integer.parseInt(sQuantity);

		previousAction = va.substitute("$panel.action$");

		// Any action other than NEXT, including an empty one, counts as going back and lowers the
		// index.
		if (previousAction.equalsIgnoreCase("NEXT"))
			currentDS++;
		else
			currentDS--;

		// The index is 1-based into the comma list of script names, so "a,b,c" with currentDS 2
		// selects "b"; below 1 the name stays null.
		if (currentDS >= 1)
			currentDSName = va.substitute("$db.scripts$").split(",")[currentDS - 1];
	}

	/**
	 * Returns the index of the current datasource.
	 * 
	 * @return current datasource
	 */
	public int getCurrentDataSource()
	{
		String methodName = "getCurrentDataSource()";
		Logger.logEnter(className, methodName, "");
		Logger.logExit(className, methodName, "");
		return currentDS;
	}

	/**
	 * Returns the quantity of scripts to be processed, or -1 if none are defined.
	 * 
	 * @return quantity of scripts to be processed
	 */
	public int getQuantity()
	{
		String methodName = "getQuantity()";
		Logger.logEnter(className, methodName, "");
		Logger.logExit(className, methodName, "");
		return dsQuantity;
	}

	/**
	 * Sets all variables needed to decide which panel should be displayed next: the scripts running panel or
	 * none.
	 * 
	 * @param skip
	 *            value for skipping an instructions set
	 */
	public void goNext(boolean skip)
	{
		String methodName = "goNext()";
		Logger.logEnter(className, methodName, "");
		va.setVariable("panel.action", "NEXT");
		// When currentDS is past dsQuantity neither branch runs, so script.next and
		// scripts.current keep their previous values.
		if (currentDS < dsQuantity)
		{
			va.setVariable("script.next", "SCRIPT");
			va.setVariable("scripts.current", currentDS);

		}
		else if (currentDS == dsQuantity)
		{
			va.setVariable("script.next", "NONE");
			// Stored one past the last index so the constructor's NEXT increment moves beyond the
			// final script on a later pass.
			va.setVariable("scripts.current", "" + (currentDS + 1));
		}
		// If no script name was resolved, the variable is built from "null", e.g.
		// "$rs.null.skip$".
		String skipStr = String.format("$rs.%s.skip$", currentDSName);
		va.setVariable(skipStr, String.valueOf(skip));
		Logger.logExit(className, methodName, "");
	}

	/**
	 * Sets all variables needed to decide which panel should be displayed when going back: the scripts panel or none.
	 * 
	 * @param stayOnCurrent
	 *            if <code>true</code>, the scripts panel is shown again for the current script
	 */
	public void goPrevious(boolean stayOnCurrent)
	{
		va.setVariable("panel.action", "PREV");
		if (stayOnCurrent)
		{
			va.setVariable("script.prev", "SCRIPT");
			// Stored one higher so the constructor's decrement lands back on this same script.
			va.setVariable("scripts.current", currentDS + 1);
		}
		else if (currentDS > 1)
		{
			va.setVariable("script.prev", "SCRIPT");
			va.setVariable("scripts.current", currentDS);
		}
		else
		{
			va.setVariable("script.prev", "NONE");
			// Reset to "0" so a later NEXT starts again at script 1.
			va.setVariable("scripts.current", "0");
		}
	}
}
