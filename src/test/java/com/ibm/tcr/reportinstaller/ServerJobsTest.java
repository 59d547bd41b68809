package com.ibm.tcr.reportinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tcr.reportinstaller.action.InstallReportsAction;
import com.ibm.tcr.reportinstaller.action.TCRCheckCognosDispatcher;
import com.ibm.tcr.reportinstaller.action.TCRCheckTCRUserName;
import com.ibm.tcr.reportinstaller.action.TCRCheckTCRUserPassword;
import com.ibm.tcr.reportinstaller.action.TCRCheckTCRVersion;
import com.ibm.tcr.reportinstaller.action.TCRCreateCognosDataSources;
import com.ibm.tcr.reportinstaller.action.TCRReadInstallationProperties;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;

import host.InstallerHost;

import java.io.File;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 4, 5, 6 and 13 to 20: what talks to the report server stand-in, Ant and the database. */
public class ServerJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File server;

	@Before
	public void copyServer() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		server = Fixture.server(new File(tmp.getRoot(), "tcr"));
	}

	/** The installation properties loaded and the server folder checked, in the given mode. */
	private InstallerProxy checkedFolder(String ui) throws Exception {
		InstallerProxy proxy = Fixture.start(ui, "USER_INSTALL_DIR", server.getPath()).getProxy();
		new TCRReadInstallationProperties().install(proxy);
		new TCRCheckCognosDispatcher().install(proxy);
		return proxy;
	}

	@Test
	public void serverFolderMustHoldABinFolder() throws Exception {
		new File(server, "bin/trcmd.sh").delete();
		new File(server, "bin").delete();
		InstallerProxy proxy = checkedFolder("CONSOLE");

		assertEquals("Folder not found", proxy.getVariable("ERROR_TITLE"));
		assertEquals("The folder " + server + "/bin does not exist. Enter the report server folder.",
				proxy.getVariable("ERROR_MESSAGE"));
		assertEquals("", proxy.substitute("$TCR_COMPONENT_BIN_PATH$"));
	}

	@Test
	public void dispatcherCheckFollowsTheDispatcherEachTime() throws Exception {
		Fixture.state(server, "dispatcher", "stopped");
		InstallerProxy proxy = checkedFolder("SWING");
		assertEquals("Dispatcher not running", proxy.getVariable("ERROR_TITLE"));

		Fixture.state(server, "dispatcher", "running");
		new TCRCheckCognosDispatcher().install(proxy);
		assertFalse(CustomError.isError(proxy));
		assertEquals(server + "/bin", proxy.getVariable("TCR_COMPONENT_BIN_PATH"));
	}

	@Test
	public void userNameLosesTheConsoleQuotesAndMayNotBeEmpty() throws Exception {
		InstallerProxy proxy = Fixture.start("CONSOLE", "tip.user.name", "\"tipadmin\"").getProxy();
		new TCRCheckTCRUserName().install(proxy);
		assertFalse(CustomError.isError(proxy));
		assertEquals("tipadmin", proxy.getVariable("tip.user.name"));

		proxy.setVariable("tip.user.name", "\"  \"");
		new TCRCheckTCRUserName().install(proxy);
		assertEquals("Enter the name of the report server user.", proxy.getVariable("ERROR_MESSAGE"));
		assertEquals("tipadmin", proxy.getVariable("tip.user.name"));
	}

	@Test
	public void passwordCheckTellsAWrongPasswordFromAStoppedServer() throws Exception {
		InstallerProxy proxy = checkedFolder("SWING");
		proxy.setVariable("tip.user.name", "tipadmin");
		proxy.setVariable("tip.user.pass", "wrong");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Logon failed", proxy.getVariable("ERROR_TITLE"));

		proxy.setVariable("tip.user.pass", "");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Enter the password of the report server user.", proxy.getVariable("ERROR_MESSAGE"));

		proxy.setVariable("tip.user.pass", "tippass");
		new TCRCheckTCRUserPassword().install(proxy);
		assertFalse(CustomError.isError(proxy));

		Fixture.state(server, "server", "stopped");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Report server not running", proxy.getVariable("ERROR_TITLE"));
	}

	@Test
	public void versionCheckAcceptsOnlyTheSupportedVersions() throws Exception {
		InstallerProxy proxy = checkedFolder("SWING");
		for (int i = 0; i < 20; i++) {
			proxy.setVariable("VAR_CHECKED_TCR_VERSION", "");
			new TCRCheckTCRVersion().install(proxy);
			assertEquals("run " + i, "2.1.1", proxy.getVariable("VAR_CHECKED_TCR_VERSION"));
			assertFalse(CustomError.isError(proxy));
		}

		Fixture.state(server, "version", "3.0.0");
		new TCRCheckTCRVersion().install(proxy);
		assertEquals("Unsupported report server version", proxy.getVariable("ERROR_TITLE"));
	}

	@Test
	public void silentInstallPutsSetsDataSourcesDriversAndTablesIntoTheServer() throws Exception {
		File db = tmp.newFolder("db");
		InstallerHost host = new InstallerHost("SILENT", Fixture.silentResponse(server, db));
		InstallerProxy proxy = host.getProxy();
		assertEquals(0, host.run());

		// 13, 14: the packages copied to the temp folder, with the server path and user
		String copy = proxy.substitute("$INSTALLER_TEMP_DIR$/reports/cogsample");
		assertEquals(copy + "/build.xml", proxy.getVariable("COGNOS.cogsample.performance.build.file"));
		assertTrue(new File(proxy.substitute("$INSTALLER_TEMP_DIR$/lib/scrunner.jar")).isFile());
		Properties installProperties = new Properties();
		installProperties.load(new java.io.FileInputStream(copy + "/install.properties"));
		assertEquals(server + "/bin", installProperties.getProperty("trcmd.path"));
		assertEquals("tipadmin", installProperties.getProperty("tip.user.name"));
		Fixture.assertInstalled(server, db, tmp.getRoot());
	}

	@Test
	public void failedScriptsAndServerCommandsAreReportedWithTheirMessages() throws Exception {
		File db = tmp.newFolder("db");
		DriverManager.getConnection("jdbc:h2:" + db + "/reportsdb", "sa", "dbpass").close();
		Properties response = Fixture.silentResponse(server, db);
		response.setProperty("rs.perfdata.user.pass", "wrong");
		InstallerHost host = new InstallerHost("SILENT", response);
		InstallerProxy proxy = host.getProxy();
		assertEquals(0, host.run());
		String log = Fixture.log(tmp.getRoot());
		assertTrue(log, log.contains("TCRRunDBScripts(perfdata): FAILED\nInformation: "));
		assertTrue(log, log.contains("Wrong user name or password"));
		assertTrue(log, log.contains("TCRRunDBScripts(usagedata): SUCCESS"));

		Fixture.state(server, "server", "stopped");
		proxy.setVariable("CognosDataSource.EXEC_RESULT", "");
		proxy.setVariable("InstallReportsAction.EXEC_RESULT", "");
		for (Object action : new Object[] { new TCRCreateCognosDataSources(), new InstallReportsAction() }) {
			try {
				((com.zerog.ia.api.pub.CustomCodeAction) action).install(proxy);
				fail(action + " should fail");
			} catch (NonfatalInstallException e) {
				// the failure is in the action's result
			}
		}
		assertEquals("PERFDB;FAILED;CTGTRI157E Cannot communicate with the report server.@",
				proxy.getVariable("CognosDataSource.EXEC_RESULT"));
		assertTrue(proxy.substitute("$InstallReportsAction.EXEC_RESULT$").startsWith(
				"COGNOS.cogsample.performance.displayname;FAILED;CTGTRI157E Cannot communicate with the report server.@"));
	}
}
