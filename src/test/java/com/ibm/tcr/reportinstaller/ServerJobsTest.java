/*
 * Runs the actions that call the report server's command script, Ant and an H2 database against a
 * fresh copy of the server folder, and checks the error variables, state files, database tables
 * and log they leave. Before each test, copyServer makes that copy under the temporary folder and
 * points user.home there, so a test may rewrite the copy's state files (dispatcher, server,
 * version, users) or its scripts without affecting other tests. checkedFolder loads the
 * installation properties and then runs the dispatcher check, because that check records the bin
 * path that the user, password and version checks use. The two full silent runs go through
 * InstallerHost.run and then inspect the outcome with Fixture.assertInstalled and the log.
 */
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 4, 5, 6 and 13 to 20: what talks to the report server stand-in, Ant and the database. */
public class ServerJobsTest {
	/**
	 * A new folder for each test holds the home folder, the server copy, the database and the
	 * media.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A per-test copy of the server, so changes to its state files or scripts stay within one
	 * test.
	 */
	private File server;

	@Before
	public void copyServer() throws Exception {
		// The log of every action run in this test goes here, and Fixture.log reads it from here.
		System.setProperty("user.home", tmp.getRoot().getPath());
		// The copy lands in <temp>/tcr; its state files decide what the server script answers.
		server = Fixture.server(new File(tmp.getRoot(), "tcr"));
	}

	/** The installation properties loaded and the server folder checked, in the given mode. */
	private InstallerProxy checkedFolder(String ui) throws Exception {
		// USER_INSTALL_DIR is the only response entry; it is the folder the dispatcher check looks
		// in.
		InstallerProxy proxy = Fixture.start(ui, "USER_INSTALL_DIR", server.getPath()).getProxy();
		new TCRReadInstallationProperties().install(proxy);
		new TCRCheckCognosDispatcher().install(proxy);
		return proxy;
	}

	@Test
	public void serverFolderMustHoldABinFolder() throws Exception {
		// The script is removed before the folder, because File.delete removes a directory only
		// when it is empty.
		new File(server, "bin/trcmd.sh").delete();
		new File(server, "bin").delete();
		InstallerProxy proxy = checkedFolder("CONSOLE");

		assertEquals("Folder not found", proxy.getVariable("ERROR_TITLE"));
		assertEquals("The folder " + server + "/bin does not exist. Enter the report server folder.",
				proxy.getVariable("ERROR_MESSAGE"));
		// On failure the bin path stays empty, so no later command is pointed at the bad folder.
		assertEquals("", proxy.substitute("$TCR_COMPONENT_BIN_PATH$"));
	}

	@Test
	public void dispatcherCheckFollowsTheDispatcherEachTime() throws Exception {
		// The dispatcher state file of the copy is set to stopped, so the check must fail.
		Fixture.state(server, "dispatcher", "stopped");
		InstallerProxy proxy = checkedFolder("SWING");
		assertEquals("Dispatcher not running", proxy.getVariable("ERROR_TITLE"));

		// The check is run again on the same proxy after the state changes; the expected result
		// shows it asks afresh and clears the earlier error.
		Fixture.state(server, "dispatcher", "running");
		new TCRCheckCognosDispatcher().install(proxy);
		assertFalse(CustomError.isError(proxy));
		assertEquals(server + "/bin", proxy.getVariable("TCR_COMPONENT_BIN_PATH"));
	}

	@Test
	public void userNameLosesTheConsoleQuotesAndMayNotBeEmpty() throws Exception {
		// Console answers arrive wrapped in double quotes, and the expected value has them
		// removed.
		InstallerProxy proxy = Fixture.start("CONSOLE", "tip.user.name", "\"tipadmin\"").getProxy();
		new TCRCheckTCRUserName().install(proxy);
		assertFalse(CustomError.isError(proxy));
		assertEquals("tipadmin", proxy.getVariable("tip.user.name"));

		// Quotes around only spaces count as an empty name; the error is set and the earlier name
		// is kept.
		proxy.setVariable("tip.user.name", "\"  \"");
		new TCRCheckTCRUserName().install(proxy);
		assertEquals("Enter the name of the report server user.", proxy.getVariable("ERROR_MESSAGE"));
		assertEquals("tipadmin", proxy.getVariable("tip.user.name"));
	}

	@Test
	public void passwordCheckTellsAWrongPasswordFromAStoppedServer() throws Exception {
		InstallerProxy proxy = checkedFolder("SWING");
		proxy.setVariable("tip.user.name", "tipadmin");
		// With a known user and a wrong password, the expected title is a logon failure, not a
		// server fault.
		proxy.setVariable("tip.user.pass", "wrong");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Logon failed", proxy.getVariable("ERROR_TITLE"));

		proxy.setVariable("tip.user.pass", "");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Enter the password of the report server user.", proxy.getVariable("ERROR_MESSAGE"));

		proxy.setVariable("tip.user.pass", "tippass");
		new TCRCheckTCRUserPassword().install(proxy);
		assertFalse(CustomError.isError(proxy));

		// a name and a password with a space stay one argument each
		Fixture.state(server, "users", "tipadmin=tippass\nreport admin=tip pass");
		proxy.setVariable("tip.user.name", "report admin");
		proxy.setVariable("tip.user.pass", "tip pass");
		new TCRCheckTCRUserPassword().install(proxy);
		assertFalse(CustomError.isError(proxy));

		// a line after the error code does not hide the failed logon
		File trcmd = new File(server, "bin/trcmd.sh");
		trcmd.renameTo(new File(server, "bin/trcmd0.sh"));
		// The wrapper saves the real script's exit code in rc right after it runs, so the later
		// echo to stderr cannot replace the code the action sees.
		Files.write(trcmd.toPath(), "sh \"$(dirname \"$0\")/trcmd0.sh\" \"$@\"; rc=$?; echo More details >&2; exit $rc\n".getBytes());
		proxy.setVariable("tip.user.pass", "wrong");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Logon failed", proxy.getVariable("ERROR_TITLE"));

		// The same wrong password with the server stopped must give a different title, so the
		// check tells the two causes apart.
		Fixture.state(server, "server", "stopped");
		new TCRCheckTCRUserPassword().install(proxy);
		assertEquals("Report server not running", proxy.getVariable("ERROR_TITLE"));
	}

	@Test
	public void versionCheckAcceptsOnlyTheSupportedVersions() throws Exception {
		InstallerProxy proxy = checkedFolder("SWING");
		// The variable is cleared before each of 20 runs, and each run must give 2.1.1 again; "run
		// i" names the run that failed.
		for (int i = 0; i < 20; i++) {
			proxy.setVariable("VAR_CHECKED_TCR_VERSION", "");
			new TCRCheckTCRVersion().install(proxy);
			assertEquals("run " + i, "2.1.1", proxy.getVariable("VAR_CHECKED_TCR_VERSION"));
			assertFalse(CustomError.isError(proxy));
		}

		// 3.0.0 is written to the version state file and is expected to be refused.
		Fixture.state(server, "version", "3.0.0");
		new TCRCheckTCRVersion().install(proxy);
		assertEquals("Unsupported report server version", proxy.getVariable("ERROR_TITLE"));
	}

	@Test
	public void silentInstallPutsSetsDataSourcesDriversAndTablesIntoTheServer() throws Exception {
		File db = tmp.newFolder("db");
		Properties response = Fixture.silentResponse(server, db);
		// the sample media, with an Ant launcher that writes down its arguments before Ant runs
		Path media = tmp.newFolder("media").toPath();
		// Only ant/bin is a real folder here; reports, lib and ant/lib are symbolic links into the
		// sample media, which needs a file system with links.
		Path antBin = Files.createDirectories(media.resolve("ant/bin"));
		for (String part : new String[] { "reports", "lib", "ant/lib" })
			Files.createSymbolicLink(media.resolve(part), Paths.get("stubs/media", part).toAbsolutePath());
		File antArguments = new File(tmp.getRoot(), "ant.arguments");
		// The launcher appends its arguments to ant.arguments and then execs the real Ant script
		// with the same arguments, so the arguments can be checked after the run.
		Files.write(antBin.resolve("ant"),
				("echo \"$@\" >> " + antArguments + "\nexec " + Paths.get("stubs/media/ant/bin/ant").toAbsolutePath()
						+ " \"$@\"\n").getBytes());
		// EXTRACTOR_DIR makes the installer read its media from this folder and not from the
		// default one.
		response.setProperty("EXTRACTOR_DIR", media.toString());
		InstallerHost host = new InstallerHost("SILENT", response);
		InstallerProxy proxy = host.getProxy();
		// A run that installs everything returns 0.
		assertEquals(0, host.run());

		// 13, 14: the packages copied to the temp folder, with the server path and user
		String copy = proxy.substitute("$INSTALLER_TEMP_DIR$/reports/cogsample");
		// The set's build file points into the copied package, not into the media.
		assertEquals(copy + "/build.xml", proxy.getVariable("COGNOS.cogsample.performance.build.file"));
		assertTrue(new File(proxy.substitute("$INSTALLER_TEMP_DIR$/lib/scrunner.jar")).isFile());
		Properties installProperties = new Properties();
		// The copied install.properties is expected to hold the server's bin path and the user
		// name filled in.
		installProperties.load(new java.io.FileInputStream(copy + "/install.properties"));
		assertEquals(server + "/bin", installProperties.getProperty("trcmd.path"));
		assertEquals("tipadmin", installProperties.getProperty("tip.user.name"));
		Fixture.assertInstalled(server, db, tmp.getRoot());
		// 16, 19: the passwords reach Ant, but not through its command line
		String arguments = Fixture.read(antArguments);
		// Passing -propertyfile is how the passwords are expected to reach Ant without showing on
		// its command line.
		assertTrue(arguments, arguments.contains("-propertyfile"));
		assertFalse(arguments, arguments.contains("tippass") || arguments.contains("dbpass"));

		// 19: the targets of a set run in the order drivers, reports, langpacks, dbscripts
		String set = "COGNOS.cogsample.performance";
		// The targets are set in the reverse of the expected order, so the asserted order must
		// come from matchPropertyKeys and not from the order of setting.
		for (String kind : new String[] { "dbscripts", "langpacks", "reports", "drivers" })
			proxy.setVariable(set + ".target." + kind, kind);
		assertEquals(Arrays.asList("drivers", "reports", "langpacks", "dbscripts"),
				new ArrayList<String>(new InstallReportsAction().matchPropertyKeys(proxy, set, ".target").values()));
	}

	@Test
	public void failedScriptsAndServerCommandsAreReportedWithTheirMessages() throws Exception {
		File db = tmp.newFolder("db");
		// H2 creates the database with the first user that connects, so sa/dbpass own it and the
		// wrong password below fails at logon.
		DriverManager.getConnection("jdbc:h2:" + db + "/reportsdb", "sa", "dbpass").close();
		Properties response = Fixture.silentResponse(server, db);
		// Only perfdata gets the wrong password, so usagedata is expected to go on and succeed.
		response.setProperty("rs.perfdata.user.pass", "wrong");
		InstallerHost host = new InstallerHost("SILENT", response);
		InstallerProxy proxy = host.getProxy();
		// A failed script does not change the exit value of the run.
		assertEquals(0, host.run());
		String log = Fixture.log(tmp.getRoot());
		// A failed step is logged as its name, FAILED and an Information line with the message.
		assertTrue(log, log.contains("TCRRunDBScripts(perfdata): FAILED\nInformation: "));
		assertTrue(log, log.contains("Wrong user name or password"));
		assertTrue(log, log.contains("TCRRunDBScripts(usagedata): SUCCESS"));

		// The results are cleared so that only the entries from the runs below are compared.
		Fixture.state(server, "server", "stopped");
		proxy.setVariable("CognosDataSource.EXEC_RESULT", "");
		proxy.setVariable("InstallReportsAction.EXEC_RESULT", "");
		// Each action must throw NonfatalInstallException; returning normally fails the test.
		for (Object action : new Object[] { new TCRCreateCognosDataSources(), new InstallReportsAction() }) {
			try {
				((com.zerog.ia.api.pub.CustomCodeAction) action).install(proxy);
				fail(action + " should fail");
			} catch (NonfatalInstallException e) {
				// the failure is in the action's result
			}
		}
		// An entry is name;status;message ending in "@".
		assertEquals("PERFDB;FAILED;CTGTRI157E Cannot communicate with the report server.@",
				proxy.getVariable("CognosDataSource.EXEC_RESULT"));
		// Only the start is compared, because the report result may hold more entries after the
		// first.
		assertTrue(proxy.substitute("$InstallReportsAction.EXEC_RESULT$").startsWith(
				"Performance;FAILED;CTGTRI157E Cannot communicate with the report server.@"));
	}
}
