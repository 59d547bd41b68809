/*
 * Checks the first steps of a run: setting up the log, the locale and the message texts, reading
 * the installation properties and package files into variables, validating them, and the rule that
 * tells silent mode from the others. Each test starts its own host with Fixture.start, and the
 * tests that read the log point user.home at the temporary folder first. The locale action changes
 * the JVM's default locale, so restoreLocale sets English again after each test, and no test runs
 * in the locale a previous one left.
 */
package com.ibm.tcr.reportinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tcr.reportinstaller.action.LogInitialization;
import com.ibm.tcr.reportinstaller.action.TCRNLSInitialization;
import com.ibm.tcr.reportinstaller.action.TCRReadInstallationProperties;
import com.ibm.tcr.reportinstaller.action.TCRSetLocaleAction;
import com.ibm.tcr.reportinstaller.action.TCRValidateInstallerProperties;
import com.ibm.tcr.reportinstaller.rule.TCRDetermineNotSilentModeRule;
import com.zerog.ia.api.pub.InstallerProxy;

import host.InstallerHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 1, 2, 3 and 22: the start, the installation properties, their validation, the rule. */
public class StartupTest {
	/**
	 * A new folder for each test serves as home or as the media folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void restoreLocale() {
		// Locale.setDefault affects the whole JVM, so without this a later test would start in
		// pt_BR or fr.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void silentStartSetsUpTheSessionAndStopsAtAMissingServerFolder() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		// The locale is given in lower case with an underscore, and the folder does not exist, so
		// the run must stop at the folder check.
		InstallerHost host = Fixture.start("SILENT", "INSTALLER_LOCALE", "pt_br", "SELECTED_FEATURES_LIST",
				"COGNOS.cogsample.performance", "USER_INSTALL_DIR", "/nonexistent");
		InstallerProxy proxy = host.getProxy();

		// -1 is the exit value of a run that stops early.
		assertEquals(-1, host.run());
		// "pt_br" is expected to become language pt with country BR.
		assertEquals(new Locale("pt", "BR"), Locale.getDefault());
		// The asserted texts are English even though the locale is pt_BR.
		assertEquals("Report Installer", proxy.substitute("$INSTALLER_TITLE$"));
		assertEquals("Cognos reports", proxy.substitute("$COGNOS.displayname$"));
		String log = Fixture.log(tmp.getRoot());
		// Log lines carry the level, a colon and two spaces before the message.
		assertTrue(log, log.contains("INFO:  Loading the installation properties."));
		assertTrue(log, log.contains("ERROR:  The folder /nonexistent does not exist."));
	}

	@Test
	public void consoleSessionSetUpKeepsTheLanguageOfAShortLocale() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		// Only the language is given, with no country.
		InstallerProxy proxy = Fixture.start("CONSOLE", "INSTALLER_LOCALE", "fr").getProxy();
		new LogInitialization().install(proxy);
		new TCRSetLocaleAction().install(proxy);
		new TCRNLSInitialization().install(proxy);

		// The log destination is the home folder set above.
		assertEquals(tmp.getRoot().getPath(), proxy.getVariable("INSTALL_LOG_DESTINATION"));
		// The locale keeps only the language, with no country added.
		assertEquals(new Locale("fr"), Locale.getDefault());
		assertEquals("BIRT reports", proxy.substitute("$BIRT.displayname$"));
	}

	@Test
	public void installationPropertiesAndPackageDataBecomeVariables() throws Exception {
		// Without EXTRACTOR_DIR the properties come from the default media, as the absolute
		// stubs/media path expected below shows.
		InstallerProxy proxy = Fixture.start("CONSOLE").getProxy();
		new TCRReadInstallationProperties().install(proxy);

		assertEquals("/bin/sh", proxy.getVariable("cmd.unix"));
		assertEquals("cogsample", proxy.getVariable("COGNOS.report.packages"));
		assertEquals("birtsample", proxy.getVariable("BIRT.report.packages"));
		// Lists are kept as comma-separated strings, in the order of the file.
		assertEquals("performance,availability", proxy.getVariable("COGNOS.cogsample.report.sets"));
		assertEquals("PERFDB,SHAREDDB", proxy.getVariable("COGNOS.cogsample.performance.ds.name"));
		assertEquals(new File("stubs/media/reports/birt/birtsample/build.xml").getAbsolutePath(),
				proxy.getVariable("BIRT.birtsample.usage.build.file"));

		// a package file with two package codes, one the start of the other
		File reports = tmp.newFolder("reports");
		Files.copy(Paths.get("stubs/media/reports/reports.properties"), reports.toPath().resolve("reports.properties"));
		File twoCodes = new File(reports, "cognos/two");
		twoCodes.mkdirs();
		// "cog" is the start of "cogsample", so the package codes must be read as whole key
		// prefixes; the expected set holds each code once.
		Files.write(new File(twoCodes, "package.properties").toPath(), "cogsample.version=2.1\ncog.version=2.1\n".getBytes());
		// EXTRACTOR_DIR points the reading at the temporary folder, which holds the copied
		// reports.properties and the two-code package.
		proxy = Fixture.start("CONSOLE", "EXTRACTOR_DIR", tmp.getRoot().getPath()).getProxy();
		new TCRReadInstallationProperties().install(proxy);
		// Compared as sets because the order of the codes does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("cogsample", "cog")),
				new HashSet<String>(Arrays.asList(proxy.substitute("$COGNOS.report.packages$").split(","))));
	}

	@Test
	public void installerSettingMissingFromReportsPropertiesIsAnError() throws Exception {
		File reports = tmp.newFolder("reports");
		// The sample reports.properties is copied with the version.command line left out.
		Files.write(new File(reports, "reports.properties").toPath(),
				Files.lines(Paths.get("stubs/media/reports/reports.properties"))
						.filter(line -> !line.startsWith("version.command=")).collect(Collectors.toList()));
		InstallerProxy proxy = Fixture.start("CONSOLE", "EXTRACTOR_DIR", tmp.getRoot().getPath()).getProxy();
		new TCRReadInstallationProperties().install(proxy);
		// Validation runs after reading, since it checks the variables the reading set.
		new TCRValidateInstallerProperties().install(proxy);

		assertTrue(CustomError.isError(proxy));
		assertEquals("Missing installer property", proxy.getVariable("ERROR_TITLE"));
		assertEquals("The installer property version.command is not set; the installation cannot go on.",
				proxy.getVariable("ERROR_MESSAGE"));
		// In console mode the missing setting is reported through the error variables, with no
		// abort code set.
		assertNull(proxy.getAbortCode());
	}

	@Test
	public void silentModeAbortsOnlyWithoutSelectedReportSet() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		// No set is chosen, and in silent mode there is no one to ask, so validation must abort
		// with -1.
		InstallerProxy proxy = Fixture.start("SILENT").getProxy();
		new LogInitialization().install(proxy);
		new TCRReadInstallationProperties().install(proxy);
		new TCRValidateInstallerProperties().install(proxy);
		assertEquals(Integer.valueOf(-1), proxy.getAbortCode());
		assertTrue(Fixture.log(tmp.getRoot()).contains("No report set is selected for installation"));

		// One chosen set is enough for validation to pass in silent mode.
		proxy = Fixture.start("SILENT", "SELECTED_FEATURES_LIST", "BIRT.birtsample.usage").getProxy();
		new TCRReadInstallationProperties().install(proxy);
		new TCRValidateInstallerProperties().install(proxy);
		assertNull(proxy.getAbortCode());
		assertFalse(CustomError.isError(proxy));
	}

	@Test
	public void notSilentRuleHoldsOnlyOutsideSilentMode() throws Exception {
		// Started only for its mode; evaluateRule takes no argument and gives different results
		// after each start, so it reads the mode of the host started last.
		Fixture.start("SILENT");
		assertFalse(new TCRDetermineNotSilentModeRule().evaluateRule());
		Fixture.start("CONSOLE");
		assertTrue(new TCRDetermineNotSilentModeRule().evaluateRule());
		Fixture.start("SWING");
		assertTrue(new TCRDetermineNotSilentModeRule().evaluateRule());
	}
}
