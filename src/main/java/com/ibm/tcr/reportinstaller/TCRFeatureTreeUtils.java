/*
 * Reads report metadata from installer variables and returns it as trimmed string arrays.
 * getReportTypes reads the comma-separated type list, and getReportPackages and getReportSets read
 * per-type lists named by the type name plus the REPORT_PACKAGES or REPORT_SET suffix, so a type
 * returned by the first call feeds the other two. Each method logs entry and exit.
 */
package com.ibm.tcr.reportinstaller;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.VariableAccess;

public class TCRFeatureTreeUtils {
	public static final String COPYRIGHT ="Acme Confidential\n" +
			"OCO Source Materials\n" +
			"xxxx-xxx\n" +
			"(C) Copyright Acme Group 2011.  All rights reserved.\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.\n\n";
	
	private static final String className="com.ibm.tcr.reportinstaller.TCRFeatureTreeUtils";

	public static String[] getReportTypes(Object obj){
	   
	    VariableAccess va = (VariableAccess) obj;    
		
		Logger.logEnter(className, "getReportTypes", "");
		
		Object varObj = va.getVariable(ReportUtils.VAR_REPORTS_TYPES);
		String [] reportTypes;
		
		// A missing or non-String variable yields an empty array rather than null; " BIRT ,
		// COGNOS" becomes {"BIRT", "COGNOS"}, while an empty string yields one empty entry.
		if(varObj != null && varObj instanceof String){
		
			String rts = (String)varObj;
			reportTypes = rts.split(",");
			trimStringsInArray(reportTypes);
		}else{			
			reportTypes = new String[0];
		}
		
		Logger.logExit(className, "getReportTypes", "");
		
		return reportTypes;
	}
	
	public static String[] getReportPackages(Object obj, String reportTypeName){
		
		VariableAccess va = (VariableAccess) obj;   
				
		Logger.logEnter(className, "getReportPackages", "");
		String[] reportPackages;
		
		// A null type name still builds a key by concatenation, "null.report.packages".
		Object varObj = va.getVariable(reportTypeName + ReportUtils.REPORT_PACKAGES);
		
		if(varObj != null && varObj instanceof String){
			
			String rps = (String)varObj;
			reportPackages = rps.split(",");
			trimStringsInArray(reportPackages);
		}else{						
			reportPackages = new String[0];
		}
		
		Logger.logExit(className, "getReportPackages", "");
		
		return reportPackages;
		
	}

	public static String[] getReportSets(Object obj, String reportTypeName){

		VariableAccess va = (VariableAccess) obj;   
				
		Logger.logEnter(className, "getReportSets", "");
		String[] reportSets;
		
		// Same pattern with REPORT_SET: "COGNOS" reads "COGNOS.report.sets".
		Object varObj = va.getVariable(reportTypeName + ReportUtils.REPORT_SET);
		
		if(varObj != null && varObj instanceof String){
			
			String rss = (String)varObj;
			reportSets = rss.split(",");
			trimStringsInArray(reportSets);
		}else{						
			reportSets = new String[0];
		}
		
		Logger.logExit(className, "getReportSets", "");
		
		return reportSets;
		
	}
	
	/**
	 * Trims in place, replacing each element of the caller's array rather than returning a copy.
	 */
	private static void trimStringsInArray(String[] target){
		
		for(int i=0; i<target.length; i++)
			target[i]=target[i].trim();
		
	}
	
}
