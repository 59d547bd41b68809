package com.ibm.tcr.reportinstaller;

import host.InstallerHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

/** Starts the installer as the host does, with the sample media and copies of the server stand-in. */
final class Fixture {
	static final String H2_JAR = new File("target/dependency/h2.jar").getAbsolutePath();

	/** The host as it starts: the response file's entries are given as name, value pairs. */
	static InstallerHost start(String ui, String... entries) throws Exception {
		Properties response = new Properties();
		for (int i = 0; i < entries.length; i += 2)
			response.setProperty(entries[i], entries[i + 1]);
		return new InstallerHost(ui, response);
	}

	/** A copy of the report server stand-in in the folder. */
	static File server(File folder) throws Exception {
		Path from = Paths.get("stubs/tcr");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, folder.toPath().resolve(from.relativize(file).toString()));
		}
		return folder;
	}

	/** Writes one state file of the server stand-in, such as "server" or "version". */
	static void state(File server, String name, String value) throws Exception {
		Files.write(new File(server, "state/" + name).toPath(), (value + "\n").getBytes());
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	static String log(File home) throws Exception {
		return read(new File(home, "ReportInstaller.log"));
	}

	/** The sample response file, pointed at the server copy and at an H2 database in the folder. */
	static Properties silentResponse(File server, File dbFolder) throws Exception {
		Properties response = new Properties();
		try (InputStream in = new FileInputStream("stubs/silent.properties")) {
			response.load(in);
		}
		for (String name : response.stringPropertyNames()) {
			String value = response.getProperty(name);
			if (value.equals("/tmp/tcr"))
				value = server.getPath();
			else if (value.equals("/tmp/h2.jar"))
				value = H2_JAR;
			response.setProperty(name, value.replace("jdbc:h2:/tmp/reportsdb", "jdbc:h2:" + dbFolder + "/reportsdb"));
		}
		return response;
	}
}
