package com.ibm.tcr.reportinstaller.panel;

import com.zerog.ia.api.pub.VariableAccess;

/**
 * A report type, package or set of the feature tree, named by its code, e.g. "COGNOS.pkg.set".
 * Its display name and description come from the variables "<code>.displayname" and
 * "<code>.description".
 */
public class ReportData
{
	private String code;
	private String displayname;
	private String description;

	/**
	 * Constructor.
	 * 
	 * @param va
	 *            the variable access object
	 * @param code
	 *            code of the report type, package or set
	 */
	public ReportData(VariableAccess va, String code)
	{
		this.code = code;
		// The names are read once, here, so a later change to "<code>.displayname" is not seen;
		// only setDisplayname changes it. For code "COGNOS" this substitutes
		// "$COGNOS.displayname$".
		this.displayname = va.substitute("$" + code + ".displayname$");
		this.description = va.substitute("$" + code + ".description$");
	}

	public String getCode()
	{
		return code;
	}

	public String getDisplayname()
	{
		return displayname;
	}

	public void setDisplayname(String displayname)
	{
		this.displayname = displayname;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The tree shows this text for the node.
	 */
	public String toString()
	{
		// The tree asks each node for this text, so setDisplayname changes what its row shows.
		return displayname;
	}
}
