/*
 * Holds the report types, their display names, the Swing tree and the console report sets as
 * public static fields shared by the installer; each is null until some code assigns it.
 */
package com.ibm.tcr.reportinstaller;

import com.ibm.tcr.reportinstaller.console.ConsoleReportData;

import java.util.List;
import java.util.Map;

import javax.swing.JTree;

public class FeatureTree {
	public static final String COPYRIGHT = "Acme Confidential\n"+ 
			    							"OCO Source Materials\n"+
			    							"xxxx-xxx\n"+
			    							"(C) Copyright Acme Group 2011.  All rights reserved.\n"+
			    							"The source code for this program is not published or otherwise\n"+
			    							"divested of its trade secrets, irrespective of what has been\n"+
			    							"deposited with the U.S. Copyright Office.\n\n";
	
	public static String[] reportTypesArray;
	public static String[] reportTypesDisplayName;
	public static JTree GUITree;
	public static Map<String, List<ConsoleReportData>> consoleReportSets;
}
