package com.ibm.tcr.reportinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.InstallerHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Stream;

/** Starts the installer as the host does, with the sample media and copies of the server stand-in. */
public final class Fixture {
	/**
	 * The path is absolute so that it still names the jar when the installer or the server copy
	 * uses it from another folder.
	 */
	public static final String H2_JAR = new File("target/dependency/h2.jar").getAbsolutePath();

	/** The host as it starts: the response file's entries are given as name, value pairs. */
	public static InstallerHost start(String ui, String... entries) throws Exception {
		Properties response = new Properties();
		// The entries must come in pairs; an odd count throws at entries[i + 1].
		for (int i = 0; i < entries.length; i += 2)
			response.setProperty(entries[i], entries[i + 1]);
		return new InstallerHost(ui, response);
	}

	/** A copy of the report server stand-in in the folder. */
	public static File server(File folder) throws Exception {
		Path from = Paths.get("stubs/tcr");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk gives a folder before its contents, so each folder is made before files
			// are copied into it. The first path is "stubs/tcr" itself, which makes the target
			// folder, so that folder must not exist yet.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, folder.toPath().resolve(from.relativize(file).toString()));
		}
		return folder;
	}

	/** Writes one state file of the server stand-in, such as "server" or "version". */
	public static void state(File server, String name, String value) throws Exception {
		// Each state file ends with a newline.
		Files.write(new File(server, "state/" + name).toPath(), (value + "\n").getBytes());
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	public static String log(File home) throws Exception {
		return read(new File(home, "ReportInstaller.log"));
	}

	/** The sample response file, pointed at the server copy and at an H2 database in the folder. */
	public static Properties silentResponse(File server, File dbFolder) throws Exception {
		Properties response = new Properties();
		try (InputStream in = new FileInputStream("stubs/silent.properties")) {
			response.load(in);
		}
		for (String name : response.stringPropertyNames()) {
			String value = response.getProperty(name);
			// Only values that are exactly one of the sample paths are swapped; the JDBC URL is
			// changed inside the value below.
			if (value.equals("/tmp/tcr"))
				value = server.getPath();
			else if (value.equals("/tmp/h2.jar"))
				value = H2_JAR;
			response.setProperty(name, value.replace("jdbc:h2:/tmp/reportsdb", "jdbc:h2:" + dbFolder + "/reportsdb"));
		}
		return response;
	}

	/**
	 * Jobs 15 to 20 as the sample response file sets them: the driver copied into the server, the
	 * scripts' tables in the database, the data sources in the server's state (the skipped one left
	 * out), the sets in its listing and SUCCESS for each step in the status log.
	 */
	public static void assertInstalled(File server, File db, File home) throws Exception {
		assertTrue(new File(server, "lib/jdbc/h2.jar").isFile());
		// Both script tables must exist, so both data scripts ran against this database.
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + db + "/reportsdb", "sa", "dbpass")) {
			for (String table : new String[] { "PERF_SAMPLES", "USAGE_SAMPLES" })
				try (ResultSet r = c.getMetaData().getTables(null, null, table, null)) {
					assertTrue(table, r.next());
				}
		}
		assertTrue(read(new File(server, "state/datasources/PERFDB")).contains("-dbname\nPERFDB\n"));
		assertTrue(read(new File(server, "state/datasources/USAGEDB")).contains("odaURL=jdbc:h2:" + db));
		// SHAREDDB was skipped, so no state file may exist for it.
		assertFalse(new File(server, "state/datasources/SHAREDDB").exists());
		Process list = new ProcessBuilder("/bin/sh", server + "/bin/trcmd.sh", "-list", "-reportSets", "-user",
				"tipadmin", "-password", "tippass").start();
		// The delimiter "\\A" reads the whole output as one token; empty output would throw
		// NoSuchElementException.
		try (Scanner sets = new Scanner(list.getInputStream()).useDelimiter("\\A")) {
			assertEquals(new HashSet<String>(Arrays.asList("cogsample.performance", "birtsample.usage")),
					new HashSet<String>(Arrays.asList(sets.next().split("\n"))));
		}
		String log = log(home);
		// Each step must be logged with ": SUCCESS" and a line end.
		for (String step : new String[] { "TCRRunDBScripts(perfdata)", "TCRRunDBScripts(usagedata)",
				"InstallReportsAction(Performance)", "InstallReportsAction(Usage)", "CognosDataSource(PERFDB)",
				"TCRModifyBirtDataSource(USAGEDB)" })
			assertTrue(log, log.contains(step + ": SUCCESS\n"));
	}
}
