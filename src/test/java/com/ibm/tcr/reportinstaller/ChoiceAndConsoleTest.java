/*
 * Runs the installer actions through an InstallerProxy in silent mode and in console mode, then
 * checks the variables, abort codes, log text and console output they leave. Before each test,
 * user.home is pointed at a fresh temporary folder, so the ReportInstaller.log that the actions
 * write is where Fixture.log reads it. The silent tests first run the log and
 * installation-properties actions, because the later actions use what those two set. The console
 * test types a whole session through System.in and captures System.out; restoreConsole puts both
 * streams back after every test.
 */
package com.ibm.tcr.reportinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tcr.reportinstaller.action.LogInitialization;
import com.ibm.tcr.reportinstaller.action.TCRPrepareFeatureTreeDataAction;
import com.ibm.tcr.reportinstaller.action.TCRProcessDataSource;
import com.ibm.tcr.reportinstaller.action.TCRReadInstallationProperties;
import com.zerog.ia.api.pub.InstallerProxy;

import host.InstallerHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 7 and 8 in silent mode, and 7, 9 to 12 and 21 in console mode, typed as a user would. */
public class ChoiceAndConsoleTest {
	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards; it is the home folder
	 * and holds the server copy and the database.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit 4 makes a new instance for each test, so these hold the streams in place when that
	 * test begins, before any test swaps them.
	 */
	private final InputStream in = System.in;
	private final PrintStream out = System.out;

	@Before
	public void home() {
		// Must be set before LogInitialization runs, since the log goes into this folder and
		// Fixture.log reads it from there.
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@After
	public void restoreConsole() {
		// Without this, later tests in the same JVM would read from an exhausted byte stream and
		// print into a discarded buffer.
		System.setIn(in);
		System.setOut(out);
	}

	/** Silent mode with the installation properties loaded and a server of version 2.1.1 checked. */
	private static InstallerProxy silent(String sets) throws Exception {
		// Entries are name, value pairs; the preset VAR_CHECKED_TCR_VERSION means no version check
		// against a server is needed before the feature tree action.
		InstallerProxy proxy = Fixture.start("SILENT", "SELECTED_FEATURES_LIST", sets,
				"VAR_CHECKED_TCR_VERSION", "2.1.1").getProxy();
		// Logging is set up first so that messages from the actions run after it reach the log
		// file the tests read.
		new LogInitialization().install(proxy);
		new TCRReadInstallationProperties().install(proxy);
		return proxy;
	}

	@Test
	public void silentModeKeepsTheSupportedSetsAndStopsWhenNoneIs() throws Exception {
		// Usage supports 2.1.1 and Forecast does not, so the expected result keeps Usage, sets a
		// warning and does not abort.
		InstallerProxy proxy = silent("BIRT.birtsample.usage,BIRT.birtsample.forecast");
		new TCRPrepareFeatureTreeDataAction().install(proxy);
		assertEquals("BIRT.birtsample.usage", proxy.getVariable("SELECTED_FEATURES_LIST"));
		assertEquals("Some report sets do not support the report server version 2.1.1; they are not installed.",
				proxy.getVariable("WARNING_MESSAGE"));
		// A null abort code means the silent install goes on.
		assertNull(proxy.getAbortCode());

		// With only the unsupported set chosen, nothing is left to install, so the action is
		// expected to set an error and abort with -1.
		proxy = silent("BIRT.birtsample.forecast");
		new TCRPrepareFeatureTreeDataAction().install(proxy);
		assertEquals("None of the report sets supports the report server version 2.1.1.", proxy.getVariable("ERROR_MESSAGE"));
		assertEquals(Integer.valueOf(-1), proxy.getAbortCode());
	}

	@Test
	public void dataSourcesAndScriptsOfTheChosenSetsAreNumberedOnce() throws Exception {
		InstallerProxy proxy = silent("COGNOS.cogsample.performance,COGNOS.cogsample.availability");
		// the same script named again, after a comma and a space
		proxy.setVariable("COGNOS.cogsample.availability.dbscripts", "perfdata, perfdata");
		// PERFDB and SHAREDDB come out numbered once each from 1, and the repeated script, trimmed
		// of its space, counts once.
		new TCRProcessDataSource().install(proxy);
		assertEquals("PERFDB", proxy.getVariable("cognos.ds.1.name"));
		assertEquals("SHAREDDB", proxy.getVariable("cognos.ds.2.name"));
		// The int 2 is boxed to an Integer, so this variable must hold an Integer, while
		// scripts.quantity below holds the String "1".
		assertEquals(2, proxy.getVariable("cognos.ds.quantity"));
		// COGNOS means the Cognos data source step comes next; NONE for BIRT because no BIRT set
		// is chosen.
		assertEquals("COGNOS", proxy.getVariable("cognos.next"));
		assertEquals("NONE", proxy.getVariable("birt.next"));
		assertEquals("perfdata", proxy.getVariable("db.scripts"));
		assertEquals("1", proxy.getVariable("scripts.quantity"));
		assertEquals("SCRIPT", proxy.getVariable("script.next"));
		// the response file left the data sources' values out
		assertEquals(Integer.valueOf(-1), proxy.getAbortCode());
		// The abort alone does not say why, so the log line is checked as well.
		assertTrue(Fixture.log(tmp.getRoot()).contains("The response file holds invalid data source or data script values."));
	}

	@Test
	public void silentResponseDriverFileThatIsMissingAbortsWithItsMessage() throws Exception {
		// silentResponse swaps the value "/tmp/tcr" for the given path, so passing that same path
		// leaves it as it is; only the database goes into the temp folder.
		Properties response = Fixture.silentResponse(new File("/tmp/tcr"), tmp.getRoot());
		response.setProperty("rs.usagedata.jdbc.driver", "/nonexistent/h2.jar");
		InstallerProxy proxy = new InstallerHost("SILENT", response).getProxy();
		new LogInitialization().install(proxy);
		new TCRReadInstallationProperties().install(proxy);
		new TCRProcessDataSource().install(proxy);

		// Compared as sets so the order of db.scripts does not matter; both scripts are still
		// recorded before the action aborts.
		assertEquals(new HashSet<String>(Arrays.asList("perfdata", "usagedata")),
				new HashSet<String>(Arrays.asList(proxy.substitute("$db.scripts$").split(","))));
		assertEquals(Integer.valueOf(-1), proxy.getAbortCode());
		String log = Fixture.log(tmp.getRoot());
		// The log is passed as the assertion message, so a failure shows what was written.
		assertTrue(log, log.contains("These files do not exist: /nonexistent/h2.jar"));
	}

	@Test
	public void consoleInstallTypedAsAUserWouldEndsAsTheSilentOne() throws Exception {
		File server = Fixture.server(new File(tmp.getRoot(), "tcr"));
		File db = tmp.newFolder("db");
		// Six answers for one data script, used twice below, once for each script.
		String database = "sa\ndbpass\n\njdbc:h2:" + db + "/reportsdb\n" + Fixture.H2_JAR + "\norg.h2.Driver\n";
		// Every "\n" ends one console answer, and a bare "\n" sends an empty one; each group of
		// answers is explained by the comment above it.
		String typed = server + "\n\ntippass\n"
				// no set chosen yet, then Cognos: Performance, BIRT: Usage
				+ "3\n\n2\n1\n\n1\n1\n\n3\n"
				// Cognos data source PERFDB, back from SHAREDDB to it, then SHAREDDB skipped
				+ "Y\nperfuser\nperfpass\n\nPERFDB\nback\nY\n\nperfpass\n\n\nN\n"
				// BIRT data source USAGEDB, after a driver file that does not exist
				+ "Y\nsa\ndbpass\n\njdbc:h2:" + db + "/reportsdb\n/nonexistent/h2.jar\n\n" + Fixture.H2_JAR + "\norg.h2.Driver\n"
				// both data scripts, then the two summaries
				+ "Y\n" + database + "Y\n" + database + "\n\n";
		// The input is replaced before the host starts, so the console reads these answers.
		System.setIn(new ByteArrayInputStream(typed.getBytes()));
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// Autoflush is on, so each printed line reaches the buffer before it is read.
		System.setOut(new PrintStream(shown, true));
		InstallerHost host = Fixture.start("CONSOLE");
		// the trace is kept off the console, as the host's start does
		System.setOut(new PrintStream(new ByteArrayOutputStream()));

		// run returns 0 for a completed install; StartupTest expects -1 when it stops early.
		assertEquals(0, host.run());
		String console = shown.toString();
		assertTrue(console.contains("Choose at least one report set."));
		assertTrue(console.contains("These files do not exist: /nonexistent/h2.jar"));
		// The unsupported Forecast set is expected never to be offered as a console choice.
		assertFalse(console.contains("Forecast"));
		// A chosen set is printed after its parents, each in brackets.
		assertTrue(console.contains("[Cognos reports] [Sample Cognos reports] Performance\n"));
		assertTrue(console.contains("SUCCESS\tReport set: Usage\n"));
		assertEquals("perfuser", host.getProxy().getVariable("cognos.ds.1.db.user.name"));
		// The console run must leave the server copy, the database and the log in the same state
		// as the silent install in ServerJobsTest.
		Fixture.assertInstalled(server, db, tmp.getRoot());
	}
}
