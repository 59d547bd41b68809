package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.panel.ReportData;
import com.zerog.ia.api.pub.VariableAccess;

/**
 * Extended report data class for console-mode run.
 */
public class ConsoleReportData extends ReportData {

	final static public String COPYRIGHT =

	"IBM Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright IBM Corporation 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n\n";

	/**
	 * flag to indicate if report set was selected by user
	 */
	private boolean isSelected;

	/**
	 * Create ConsoleReportData instance using VariableAccess and code string.
	 * This class uses some variables to define report code, name and location
	 * 
	 * @param vars
	 *            variable access object
	 * @param code
	 *            code of the current feature/report
	 */
	public ConsoleReportData(VariableAccess vars, String code) {
		// Display names are prefixed only for three-part codes: for a code "a.b.c", the value of
		// variable "$a.b.displayname$" is looked up and the name becomes "[value] original name".
		// Other codes keep the name from ReportData unchanged.
		super(vars, code);
		// add the package's display name to the beginning of the display name
		String[] partsOfCode = code.split("\\.");
		if (partsOfCode.length == 3) {
			String packageCode = partsOfCode[0] + "." + partsOfCode[1];
			String packageName = vars.substitute("$" + packageCode + ".displayname"
					+ "$");
			super.setDisplayname("[" + packageName + "] "
					+ super.getDisplayname());
		}
	}

	/**
	 * @return true if this report set was selected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * set the value for <code>is selected</code> flag
	 * 
	 * @param isSelected
	 *            pass <code>true</code> to select or <code>false</code> to
	 *            deselect
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
