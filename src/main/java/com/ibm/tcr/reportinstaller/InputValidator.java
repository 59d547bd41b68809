/*
 * Static checks on installer input: blank strings, semicolon-separated file lists with entries
 * missing on disk, and JDBC URLs that are empty or still equal the placeholder template for the
 * chosen database type.
 */
package com.ibm.tcr.reportinstaller;

import java.io.File;

public class InputValidator {
	public static final String COPYRIGHT ="Acme Confidential\n" +
			"OCO Source Materials\n" +
			"xxxx-xxx\n" +
			"(C) Copyright Acme Group 2011.  All rights reserved.\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.\n\n";
	
	public static boolean isEmptyParameter(String parameter){
		boolean isEmptyParameter = false;
		
		if(parameter==null)
			isEmptyParameter = true;
		else if(parameter.length()==0 ||
				parameter.trim().equalsIgnoreCase("")){
			isEmptyParameter = true;
		}
		
		return isEmptyParameter;
	}
	
	/**
	 * filesPaths must not be null; each missing path is joined with ", ", so "a.jar;b.jar" with
	 * only b.jar absent returns "b.jar", and null is returned when no listed path is missing.
	 */
	public static String getMissingFiles(String filesPaths){
		String[] paths = filesPaths.split(";");
		String errorMessage = null;
		StringBuilder sb = null;
		
		for(String filePath : paths){
			if(!(new File(filePath)).exists()){
				if(sb==null)
					sb = new StringBuilder(filePath);
				else
					sb.append(", ").append(filePath);					
			}			
		}

		if(sb!=null)
			errorMessage = sb.toString();
		
		return errorMessage;		
	}
	
	/**
	 * A URL is rejected when it is blank or when it matches, ignoring case, the default template
	 * for dbType, meaning the placeholder was left unchanged.
	 */
	public static boolean validateJDBCURL(String jdbcUrl, String dbType){
		boolean urlValid = true;
		if(isEmptyParameter(jdbcUrl))
			urlValid = false;		
		else if(getDefaultJDBCUrl(dbType).equalsIgnoreCase(jdbcUrl))
			urlValid = false;
		
		
		return urlValid;		
	}
	
	private static String getDefaultJDBCUrl(String dbType){
		
		String jdbcUrl = ReportUtils.DEFAULT_DB2_JDBC_URL;
		
		// Any dbType other than the ORACLE or MSSQL keys, ODBC included, falls back to the
		// DEFAULT_DB2_JDBC_URL template; dbType must not be null.
		if(dbType.equalsIgnoreCase(ReportUtils.ORACLE_DB_TYPE))
			jdbcUrl = ReportUtils.DEFAULT_ORACLE_JDBC_URL;
		else if(dbType.equalsIgnoreCase(ReportUtils.MSSQL_DB_TYPE))
			jdbcUrl = ReportUtils.DEFAULT_MSSQL_JDBC_URL;

		return jdbcUrl;
	}
}
