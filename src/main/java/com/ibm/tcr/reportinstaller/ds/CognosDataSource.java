package com.ibm.tcr.reportinstaller.ds;

import com.ibm.tcr.reportinstaller.ReportUtils;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.CommandRunner;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates, tests data source with IBM Cognos system.
 *
 */
public class CognosDataSource {

	public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

	private static final String className = "CognosDataSource";

	/**
	 * Runner id from the third TRCMD_ANT_RUNNERS row; it is the same key whose EXEC_RESULT
	 * variable the post-install summary reads.
	 */
	private static final String actionID =
		ReportUtils.TRCMD_ANT_RUNNERS[2][0];



	  // MSSQL connection string: the database name provided by the user
	  // is appended to part1, then part2 is appended.
	  private static final String MSSQL_CONNECTION_STRING_PART1 = "\"^User ID:^?Password:;LOCAL;SS;DSN=";
	  /**
	   * The two %s placeholders are passed through without formatting. The full value is wrapped
	   * in literal double quotes so it stays a single argument.
	   */
	  private static final String MSSQL_CONNECTION_STRING_PART2 = ";UID=%s;PWD=%s;@ASYNC=0@0/0@COLSEQ=\"";



	/**
	 * Creates IBM Cognos data source using properties defined by user (via Installer'
	 * wizard) and TCR command.
	 *
	 * @param dsIndex - index of cognos data source
	 * @param dataSourceName - name of data source used by cognos
	 * @param proxy - Instaler proxy
	 * @return 0 if TCR command was successful i.e. data source was created.
	 * @throws Exception
	 */
	public static int create(int dsIndex, String dataSourceName, InstallerProxy proxy) throws Exception {
		String methodName = "create";
		Logger.logEnter(className, methodName, "");

		String[] args = prepareCreateCmd(dsIndex, proxy);

		String tcrPath = proxy.substitute("$TCR_COMPONENT_BIN_PATH$");
		int retVal = -1;
		String cmd = "";

		Logger.logTraceInfo(className, methodName, "Location of TCR: " + tcrPath);
		Logger.logTraceInfo(className, methodName, "Data source that will be created: " + dataSourceName);
		for (String arg : args) {
			cmd+= " " + arg;
		}
		// The command holds both the TIP and database passwords, so it is logged only through
		// hideSecureContent.
		Logger.logTraceInfo(className, methodName, "Command that will be executed: " + Utils.hideSecureContent(cmd));
		Logger.logExit(className, methodName, "");

		// The returned code comes straight from runTCRCommand; 0 means the data source was
		// created.
		retVal = CommandRunner.runTCRCommand(proxy, args, tcrPath, actionID, dataSourceName);
		return retVal;
	}

	/**
	 * Builds the command line of the TCR command that adds the data source.
	 *
	 * @param dsIndex - index of cognos data source
	 * @param proxy
	 * @return command line arguments
	 */
	private static String[] prepareCreateCmd(int dsIndex, InstallerProxy proxy) {
		String methodName = "prepareCreateCmd";

		Logger.logEnter(className, methodName, "");

		List<String> cmdArr = new ArrayList<String>();

		//(1) shell that runs the command
		String[] shellCmd = Utils.obtainShellCmd(proxy);
		for (String cmd : shellCmd) {
			cmdArr.add(cmd);
		}

		// (2) platform specific TCR command
		if (Utils.isWindows()) {
			cmdArr.add(proxy.substitute("$windows.tcr.command.cmd$"));
		}
		else {
			cmdArr.add(proxy.substitute("$linux.tcr.command.cmd$"));
		}

		//(3) Start of TCR command
		String varTmplt = "$cognos.ds.%s.name$";
		varTmplt = String.format(varTmplt, dsIndex);
		String dataSourceName = proxy.substitute(varTmplt);
		String userName = proxy.substitute("$tip.user.name$");
		// The Cognos connection takes the same name as the data source.
		String connectionName = dataSourceName;
		varTmplt = "$cognos.ds.%s.db.name$";
		varTmplt = String.format(varTmplt, dsIndex);
		String databaseName = proxy.substitute(varTmplt);


		cmdArr.add("-force");
		cmdArr.add("-user");
		cmdArr.add(userName);
		//(4) Arguments of TCR command
		cmdArr.add("-password");
		cmdArr.add(proxy.substitute("$tip.user.pass$"));



		cmdArr.add("-dataSource");
		cmdArr.add("-add");
		cmdArr.add(dataSourceName);

		String varName = "$cognos.ds.%s.db.type$";
		varName = String.format(varName, dsIndex);
		String dbType = proxy.substitute(varName);
		// MSSQL is given as a full connection string built around the database name; every other
		// type uses the -dbType and -dbname arguments.
		if (dbType.equals("MSSQL")) {
			cmdArr.add("-connectionString");
			cmdArr.add(MSSQL_CONNECTION_STRING_PART1 + databaseName + MSSQL_CONNECTION_STRING_PART2);
		} else {
			cmdArr.add("-dbType");
			cmdArr.add(dbType);
			cmdArr.add("-dbname");
			cmdArr.add(databaseName);
		}
		cmdArr.add("-connectionName");
		cmdArr.add(connectionName);
		cmdArr.add("-dblogin");


		varName = "$cognos.ds.%s.db.user.name$";
		varName = String.format(varName, dsIndex);
		String dbUserName = proxy.substitute(varName);
		cmdArr.add(dbUserName);

		cmdArr.add("-dbpassword");

		varName = "$cognos.ds.%s.db.user.pass$";
		varName = String.format(varName, dsIndex);
		cmdArr.add(proxy.substitute(varName));

		cmdArr.add("-groups");
		cmdArr.add("Everyone");
		cmdArr.add("-users");
		// Access is granted to the Everyone group and to the TIP user through the VMMProvider
		// namespace.
		cmdArr.add("VMMProvider:" + userName);

		Logger.logExit(className, methodName, "");
		return cmdArr.toArray(new String [cmdArr.size()]);
	}


	public static void test(int dsIndex, InstallerProxy proxy) {
	}


}
