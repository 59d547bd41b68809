/*
 * Builds the installer panels on a proxy from a host started in SWING mode and drives their
 * fields, check boxes, combo boxes and tree rows directly, with no window shown, then checks the
 * variables each panel leaves. proxy() loads the message texts and installation properties and
 * presets the checked server version; chosen() also sets the chosen sets and runs the data source
 * action, whose numbered data sources and scripts the panels step through. Each panel is called as
 * the host would call it: setupUI, then okToContinue or okToGoPrevious, and setupUI again on the
 * same panel object for the next data source or script.
 */
package com.ibm.tcr.reportinstaller.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tcr.reportinstaller.CustomError;
import com.ibm.tcr.reportinstaller.FeatureTree;
import com.ibm.tcr.reportinstaller.Fixture;
import com.ibm.tcr.reportinstaller.action.TCRNLSInitialization;
import com.ibm.tcr.reportinstaller.action.TCRPrepareFeatureTreeDataAction;
import com.ibm.tcr.reportinstaller.action.TCRProcessDataSource;
import com.ibm.tcr.reportinstaller.action.TCRReadInstallationProperties;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 7, 9, 10, 11, 12 and 21 in the GUI: the panels on the shared proxy, without a window. */
public class PanelsTest {

	/** The installation properties loaded and a server of version 2.1.1 checked, in GUI mode. */
	private static InstallerProxy proxy() throws Exception {
		// Message texts are loaded first, so the panels show the English names and messages
		// asserted below.
		InstallerProxy proxy = Fixture.start("SWING").getProxy();
		new TCRNLSInitialization().install(proxy);
		new TCRReadInstallationProperties().install(proxy);
		// The preset version lets the feature tree mark the unsupported sets without a server.
		proxy.setVariable("VAR_CHECKED_TCR_VERSION", "2.1.1");
		return proxy;
	}

	/** As proxy(), with the report sets chosen and their data sources worked out. */
	private static InstallerProxy chosen(String sets) throws Exception {
		InstallerProxy proxy = proxy();
		proxy.setVariable("SELECTED_FEATURES_LIST", sets);
		// This action numbers the data sources and scripts of the chosen sets, and the data source
		// and script panels read those numbered variables.
		new TCRProcessDataSource().install(proxy);
		return proxy;
	}

	/** The components of the type in the panel, in the order they were added. */
	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		// Depth first: each component is added before the components inside it, so the list
		// follows the order of adding within nested containers.
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// Every Swing component is a Container, so this also looks inside fields and boxes,
			// not only panels.
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	private static void click(JTree tree, int row) {
		// The click goes 5 pixels right of and 2 pixels below the row's top-left corner, near its
		// left edge, where the test expects it to toggle the row's check box.
		Rectangle r = tree.getRowBounds(row);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 2, 1, false));
	}

	@Test
	public void featureTreeShowsTheSetsByNameAndTogglesOnlyTheSupportedOnes() throws Exception {
		InstallerProxy proxy = proxy();
		new TCRPrepareFeatureTreeDataAction().install(proxy);
		// Forecast does not support 2.1.1, so preparing the tree sets a warning.
		assertEquals("Unsupported report sets", proxy.getVariable("WARNING_TITLE"));
		TCRFeatureTreePanel panel = new TCRFeatureTreePanel();
		assertTrue(panel.setupUI(proxy));
		// setupUI leaves the tree in this static field, and the test reaches the tree through it.
		JTree tree = FeatureTree.GUITree;
		tree.setSize(400, 400);
		// getRowCount is read again on each pass, so rows that appear as a parent expands are
		// expanded in turn.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
		// The root is row 0, so rows 1 to 3 are Cognos reports, its sample package and
		// Availability.
		assertEquals("[ROOT_NODE, Cognos reports, Sample Cognos reports, Availability]",
				tree.getPathForRow(3).toString());

		click(tree, 7);
		assertEquals("Forecast", tree.getPathForRow(7).getLastPathComponent().toString());
		// Clicking the unsupported Forecast row shows its description in the text area.
		assertEquals("Needs a newer report server than the stand-in's 2.1.", TCRFeatureTreePanel.featureDescArea.getText());
		click(tree, 1);
		click(tree, 3);
		// Row 4, Performance, is never clicked, so the click on row 1 must have checked the sets
		// under it; row 3 then unchecks Availability, and row 6 is expected to add Usage and not
		// Forecast.
		click(tree, 6);
		// okToContinue writes the chosen sets as a comma-separated list, Cognos first.
		assertTrue(panel.okToContinue());
		assertEquals("COGNOS.cogsample.performance,BIRT.birtsample.usage", proxy.getVariable("SELECTED_FEATURES_LIST"));
	}

	@Test
	public void cognosPanelWalksBetweenTwoDataSourcesAndKeepsTheirValues() throws Exception {
		InstallerProxy proxy = chosen("COGNOS.cogsample.performance");
		TCRGetCognosDSParametersPanel panel = new TCRGetCognosDSParametersPanel();
		assertTrue(panel.setupUI(proxy));
		assertEquals("Cognos data source PERFDB", panel.getTitle());
		// The same field objects are used after each later setupUI, so the panel refills its
		// fields rather than making new ones.
		List<JTextField> fields = find(panel, JTextField.class);
		// okToContinue returns true even for bad input; the error is in ERROR_MESSAGE, and
		// cognos.ds.current stays "0", which counts from zero while the names count from 1.
		assertTrue(panel.okToContinue());
		assertEquals("Enter the password.", proxy.getVariable("ERROR_MESSAGE"));
		assertEquals("0", proxy.getVariable("cognos.ds.current"));

		// Field 1 holds the password and field 2 the database name.
		fields.get(1).setText("perfpass");
		fields.get(2).setText("PERFDB");
		assertTrue(panel.okToContinue());
		assertFalse(CustomError.isError(proxy));
		// cognos.next stays COGNOS while a data source is left, so the host shows this panel
		// again.
		assertEquals("COGNOS", proxy.getVariable("cognos.next"));
		assertTrue(panel.setupUI(proxy));
		assertEquals("Cognos data source SHAREDDB", panel.getTitle());
		// The second data source starts with its own default, IBMDB.
		assertEquals("IBMDB", fields.get(2).getText());

		// Going back sets cognos.prev, and the next setupUI shows the first data source with the
		// value typed earlier.
		assertTrue(panel.okToGoPrevious());
		assertEquals("COGNOS", proxy.getVariable("cognos.prev"));
		assertTrue(panel.setupUI(proxy));
		assertEquals("Cognos data source PERFDB", panel.getTitle());
		assertEquals("PERFDB", fields.get(2).getText());
		assertTrue(panel.okToContinue());

		assertTrue(panel.setupUI(proxy));
		// Checking the skip box disables the fields of that data source.
		find(panel, JCheckBox.class).get(0).setSelected(true);
		assertFalse(fields.get(0).isEnabled());
		assertTrue(panel.okToContinue());
		// After the last data source, cognos.next moves on to BIRT.
		assertEquals("BIRT", proxy.getVariable("cognos.next"));
		// The skip flag is kept for each data source, and the first keeps its defaults for user
		// name and database type.
		assertEquals("true", proxy.getVariable("cognos.ds.2.skip"));
		assertEquals("false", proxy.getVariable("cognos.ds.1.skip"));
		assertEquals("itmuser", proxy.getVariable("cognos.ds.1.db.user.name"));
		assertEquals("DB2", proxy.getVariable("cognos.ds.1.db.type"));
	}

	@Test
	public void birtPanelRefusesTheTemplateUrlAndAMissingDriverFile() throws Exception {
		InstallerProxy proxy = chosen("BIRT.birtsample.usage");
		TCRGetBirtDSParametersPanel panel = new TCRGetBirtDSParametersPanel();
		assertTrue(panel.setupUI(proxy));
		assertEquals("BIRT data source USAGEDB", panel.getTitle());
		List<JTextField> fields = find(panel, JTextField.class);
		// Only the password is typed, so the URL still holds the template, which is refused.
		fields.get(1).setText("dbpass");
		assertTrue(panel.okToContinue());
		assertEquals("Enter the JDBC URL of the database in place of the template.", proxy.getVariable("ERROR_MESSAGE"));

		// Picking ORACLE replaces the URL template and the driver class in their fields.
		find(panel, JComboBox.class).get(0).setSelectedItem("ORACLE");
		assertEquals("jdbc:oracle:thin:@<host>:<port>:<database>", fields.get(2).getText());
		assertEquals("oracle.jdbc.driver.OracleDriver", fields.get(4).getText());
		fields.get(2).setText("jdbc:h2:mem:usage");
		// A driver path that does not exist is refused, and birt.ds.current stays "0".
		fields.get(3).setText("/nonexistent/h2.jar");
		assertTrue(panel.okToContinue());
		assertEquals("These files do not exist: /nonexistent/h2.jar", proxy.getVariable("ERROR_MESSAGE"));
		assertEquals("0", proxy.getVariable("birt.ds.current"));

		// With a driver that exists the data source is accepted; birt.next becomes NONE because it
		// is the only one, and the chosen ORACLE type is kept.
		fields.get(3).setText(Fixture.H2_JAR);
		fields.get(4).setText("org.h2.Driver");
		assertTrue(panel.okToContinue());
		assertFalse(CustomError.isError(proxy));
		assertEquals("NONE", proxy.getVariable("birt.next"));
		assertEquals("ORACLE", proxy.getVariable("birt.ds.1.db.type"));
		assertEquals(Fixture.H2_JAR, proxy.getVariable("birt.ds.1.jdbc.driver"));
	}

	@Test
	public void dataScriptsPanelAsksForEachScriptByName() throws Exception {
		InstallerProxy proxy = chosen("COGNOS.cogsample.performance,BIRT.birtsample.usage");
		// The script names are taken from db.scripts, so the test does not depend on their order.
		String[] scripts = proxy.substitute("$db.scripts$").split(",");
		TCRDataScriptsPanel panel = new TCRDataScriptsPanel();
		assertTrue(panel.setupUI(proxy));
		assertEquals("Data script " + scripts[0], panel.getTitle());
		List<JTextField> fields = find(panel, JTextField.class);
		// A name of only a space counts as empty.
		fields.get(0).setText(" ");
		assertTrue(panel.okToContinue());
		assertEquals("Enter the user name.", proxy.getVariable("ERROR_MESSAGE"));

		fields.get(0).setText("sa");
		fields.get(1).setText("dbpass");
		fields.get(2).setText("jdbc:h2:mem:scripts");
		fields.get(3).setText(Fixture.H2_JAR);
		assertTrue(panel.okToContinue());
		// SCRIPT means another script follows; the values are kept under rs.<script name>.
		assertEquals("SCRIPT", proxy.getVariable("script.next"));
		assertEquals("jdbc:h2:mem:scripts", proxy.getVariable("rs." + scripts[0] + ".jdbc.url"));

		assertTrue(panel.setupUI(proxy));
		assertEquals("Data script " + scripts[1], panel.getTitle());
		// Skipping the last script ends the walk with NONE and marks that script skipped.
		find(panel, JCheckBox.class).get(0).setSelected(true);
		assertTrue(panel.okToContinue());
		assertEquals("NONE", proxy.getVariable("script.next"));
		assertEquals("true", proxy.getVariable("rs." + scripts[1] + ".skip"));
	}

	@Test
	public void preInstallSummaryListsTheChosenSetsAndTheScriptsNotSkipped() throws Exception {
		InstallerProxy proxy = chosen("COGNOS.cogsample.performance,BIRT.birtsample.usage");
		// usagedata is marked skipped, so the data scripts part of the summary lists only
		// perfdata.
		proxy.setVariable("rs.usagedata.skip", "true");
		TCRPreInstallSummaryPanel panel = new TCRPreInstallSummaryPanel();
		// on the event thread, as the host calls it: the text goes in at the caret
		SwingUtilities.invokeAndWait(() -> assertTrue(panel.setupUI(proxy)));
		// Each level of the tree is indented three more spaces, starting at six.
		assertEquals("The following items will be installed:\n\n      Cognos reports\n         Sample Cognos reports\n"
				+ "            Performance\n      BIRT reports\n         Sample BIRT reports\n            Usage\n"
				+ "      Data scripts\n         perfdata\n\n", find(panel, JTextPane.class).get(0).getText());
	}

	@Test
	public void postInstallSummaryShowsTheStatusOfEachStep() throws Exception {
		InstallerProxy proxy = proxy();
		// Each entry is name;status;message ending in "@"; a name such as
		// COGNOS.cogsample.performance.displayname is shown as its text, Performance.
		proxy.setVariable("InstallReportsAction.EXEC_RESULT",
				"COGNOS.cogsample.performance.displayname;SUCCESS;CTGTRQ092I imported.@");
		proxy.setVariable("TCRRunDBScripts.EXEC_RESULT", "perfdata;FAILED;Wrong user name or password@");
		// This entry has no message field, and the summary is expected to show it as UNKNOWN with
		// the output message.
		proxy.setVariable("CognosDataSource.EXEC_RESULT", "PERFDB;SUCCESS@");
		TCRPostInstallSummaryPanel panel = new TCRPostInstallSummaryPanel();
		assertTrue(panel.setupUI(proxy));
		// The sections come in a fixed order, data scripts before report sets, whatever order the
		// results were set in.
		assertEquals("Installation results\n\nFAILED\tData script: perfdata\n    Wrong user name or password\n\n"
				+ "SUCCESS\tReport set: Performance\n\nUNKNOWN\tCognos data source\n    Cannot determine the status. "
				+ "Action CognosDataSource has produced unknown output. See the install log for details.\n\n",
				find(panel, JTextPane.class).get(0).getText());
	}
}
