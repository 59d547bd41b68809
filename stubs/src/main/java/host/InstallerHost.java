/*
 * Stand-in for the installer framework's runtime (the framework cannot be had). It plays the
 * framework's part for the report installer's custom code and no more: it sets the variables the
 * framework sets, hands one proxy to actions, panels, console actions and rules, and runs their
 * steps in GUI, console or silent mode.
 *
 *   java -cp target/classes host.InstallerHost -i gui|console|silent [-f response.properties]
 *
 * The installer media folder is stubs/media, or the one the system property extractor.dir names.
 */
package host;

import com.ibm.tcr.reportinstaller.action.InstallReportsAction;
import com.ibm.tcr.reportinstaller.action.LogInitialization;
import com.ibm.tcr.reportinstaller.action.TCRCheckCognosDispatcher;
import com.ibm.tcr.reportinstaller.action.TCRCheckTCRUserName;
import com.ibm.tcr.reportinstaller.action.TCRCheckTCRUserPassword;
import com.ibm.tcr.reportinstaller.action.TCRCheckTCRVersion;
import com.ibm.tcr.reportinstaller.action.TCRCopyDriversAction;
import com.ibm.tcr.reportinstaller.action.TCRCopyReportsAction;
import com.ibm.tcr.reportinstaller.action.TCRCreateCognosDataSources;
import com.ibm.tcr.reportinstaller.action.TCRInstallationStatusAction;
import com.ibm.tcr.reportinstaller.action.TCRNLSInitialization;
import com.ibm.tcr.reportinstaller.action.TCRPrepareFeatureTreeDataAction;
import com.ibm.tcr.reportinstaller.action.TCRProcessDataSource;
import com.ibm.tcr.reportinstaller.action.TCRReadInstallationProperties;
import com.ibm.tcr.reportinstaller.action.TCRRunDBScripts;
import com.ibm.tcr.reportinstaller.action.TCRSetLocaleAction;
import com.ibm.tcr.reportinstaller.action.TCRUpdatePkgPropertiesAction;
import com.ibm.tcr.reportinstaller.action.TCRValidateInstallerProperties;
import com.ibm.tcr.reportinstaller.action.ds.birt.TCRModifyBirtDataSource;
import com.ibm.tcr.reportinstaller.console.TCRDataScriptsConsole;
import com.ibm.tcr.reportinstaller.console.TCRFeatureTreeConsole;
import com.ibm.tcr.reportinstaller.console.TCRGetBirtDSParametersConsole;
import com.ibm.tcr.reportinstaller.console.TCRGetCognosDSParametersConsole;
import com.ibm.tcr.reportinstaller.console.TCRPostInstallSummaryConsole;
import com.ibm.tcr.reportinstaller.console.TCRPreInstallSummaryConsole;
import com.ibm.tcr.reportinstaller.panel.TCRChooseInstallFolderPanel;
import com.ibm.tcr.reportinstaller.panel.TCRCognosEngineConfPanel;
import com.ibm.tcr.reportinstaller.panel.TCRDataScriptsPanel;
import com.ibm.tcr.reportinstaller.panel.TCRFeatureTreePanel;
import com.ibm.tcr.reportinstaller.panel.TCRGetBirtDSParametersPanel;
import com.ibm.tcr.reportinstaller.panel.TCRGetCognosDSParametersPanel;
import com.ibm.tcr.reportinstaller.panel.TCRPostInstallSummaryPanel;
import com.ibm.tcr.reportinstaller.panel.TCRPreInstallSummaryPanel;
import com.ibm.tcr.reportinstaller.rule.TCRDetermineNotSilentModeRule;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class InstallerHost implements GUIAccess {

	/** One pre-install step: what takes the input, then the actions that run after it. */
	private static class Step {
		final Class<?> panel;
		final Class<?> console;
		/** "cognos" for a step that shows itself again while cognos.next (cognos.prev) is COGNOS. */
		final String again;
		final Class<?>[] actions;
		/** The panel or console action in use; made anew each time the actions before it have run. */
		Object input;

		Step(Class<?> panel, Class<?> console, String again, Class<?>... actions) {
			this.panel = panel;
			this.console = console;
			this.again = again;
			this.actions = actions;
		}
	}

	private static final Class<?>[] INSTALL = { TCRCopyReportsAction.class, TCRUpdatePkgPropertiesAction.class,
			TCRCopyDriversAction.class, TCRRunDBScripts.class, TCRCreateCognosDataSources.class,
			TCRModifyBirtDataSource.class, InstallReportsAction.class, TCRInstallationStatusAction.class };

	/** The steps with no console action take the input through the host's own prompts. */
	private final Step[] steps = {
			new Step(null, null, null, LogInitialization.class, TCRSetLocaleAction.class, TCRNLSInitialization.class,
					TCRReadInstallationProperties.class, TCRValidateInstallerProperties.class),
			new Step(TCRChooseInstallFolderPanel.class, null, null, TCRCheckCognosDispatcher.class),
			new Step(TCRCognosEngineConfPanel.class, null, null, TCRCheckTCRUserName.class,
					TCRCheckTCRUserPassword.class, TCRCheckTCRVersion.class, TCRPrepareFeatureTreeDataAction.class),
			new Step(TCRFeatureTreePanel.class, TCRFeatureTreeConsole.class, null, TCRProcessDataSource.class),
			new Step(TCRGetCognosDSParametersPanel.class, TCRGetCognosDSParametersConsole.class, "cognos"),
			new Step(TCRGetBirtDSParametersPanel.class, TCRGetBirtDSParametersConsole.class, "birt"),
			new Step(TCRDataScriptsPanel.class, TCRDataScriptsConsole.class, "script"),
			new Step(TCRPreInstallSummaryPanel.class, TCRPreInstallSummaryConsole.class, null) };

	private final Step postInstall = new Step(TCRPostInstallSummaryPanel.class, TCRPostInstallSummaryConsole.class, null);

	private final InstallerProxy proxy = new InstallerProxy(this);
	private final String ui;
	private final ConsoleUtils console = (ConsoleUtils) proxy.getService(ConsoleUtils.class);
	private final JButton previous = new JButton("< Previous");
	private final JButton next = new JButton("Next >");
	private final BlockingQueue<Boolean> clicks = new LinkedBlockingQueue<Boolean>();
	private final JLabel heading = new JLabel();
	private final JPanel content = new JPanel(new BorderLayout());
	private JFrame frame;

	/**
	 * Sets the proxies and the variables the framework sets before the first step.
	 * 
	 * @param ui
	 *            SWING, CONSOLE or SILENT
	 * @param response
	 *            the response file's entries, set as variables too
	 */
	public InstallerHost(String ui, Properties response) throws Exception {
		this.ui = ui;
		CustomCodeAction.installerProxy = proxy;
		CustomCodePanel.customCodePanelProxy = proxy;
		CustomCodeConsoleAction.consoleProxy = proxy;
		CustomCodeRule.ruleProxy = proxy;
		proxy.setVariable("INSTALLER_UI", ui);
		proxy.setVariable("EXTRACTOR_DIR", new File(System.getProperty("extractor.dir", "stubs/media")).getAbsolutePath());
		proxy.setVariable("INSTALLER_TEMP_DIR", Files.createTempDirectory("installer").toString());
		proxy.setVariable("USER_INSTALL_DIR", "/opt/tcr");
		proxy.setVariable("JAVA_EXECUTABLE", System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		proxy.setVariable("INSTALLER_LOCALE", Locale.getDefault().toString());
		for (Map.Entry<Object, Object> entry : response.entrySet())
			proxy.setVariable((String) entry.getKey(), entry.getValue());
		previous.addActionListener(e -> clicks.offer(false));
		next.addActionListener(e -> clicks.offer(true));
	}

	public InstallerProxy getProxy() {
		return proxy;
	}

	public void setNextButtonEnabled(boolean enabled) {
		next.setEnabled(enabled);
	}

	public static void main(String[] args) throws Exception {
		String ui = "SWING";
		Properties response = new Properties();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-i"))
				ui = args[i + 1].equalsIgnoreCase("gui") ? "SWING" : args[i + 1].toUpperCase();
			else if (args[i].equals("-f"))
				try (InputStream in = new FileInputStream(args[i + 1])) {
					response.load(in);
				}
		}
		InstallerHost host = new InstallerHost(ui, response);
		if (ui.equals("CONSOLE")) {
			// the custom code's trace goes to a file, as the framework keeps it off the console
			File trace = new File(host.proxy.substitute("$INSTALLER_TEMP_DIR$"), "trace.log");
			host.console.wprintln("Trace: " + trace);
			PrintStream out = new PrintStream(new FileOutputStream(trace), true);
			System.setOut(out);
			System.setErr(out);
		}
		System.exit(host.run());
	}

	/** Runs the pre-install steps, the install actions and the post-install summary; returns the exit code. */
	public int run() throws Exception {
		int i = 0;
		boolean back = false;
		while (i < steps.length) {
			Step step = steps[i];
			Boolean forward = show(step);
			if (Boolean.FALSE.equals(forward) || (forward == null && back)) {
				back = true;
				if (forward == null || !again(step, ".prev"))
					i = Math.max(i - 1, 1);
				continue;
			}
			back = false;
			if (!runActions(step.actions)) {
				if (proxy.getAbortCode() != null || forward == null)
					return end();
				continue;
			}
			if (forward == null || !again(step, ".next")) {
				if (step.actions.length > 0 && i + 1 < steps.length)
					steps[i + 1].input = null;
				i++;
			}
		}
		for (Class<?> type : INSTALL) {
			CustomCodeAction action = (CustomCodeAction) type.newInstance();
			if (ui.equals("SWING"))
				display(action.getInstallStatusMessage(), new JPanel(), false);
			try {
				action.install(proxy);
			} catch (FatalInstallException e) {
				log(e);
				return end();
			} catch (InstallException e) {
				log(e);
			}
		}
		if (forPerson(postInstall))
			show(postInstall);
		return 0;
	}

	private boolean forPerson(Step step) throws Exception {
		return step.panel != null && ((CustomCodeRule) TCRDetermineNotSilentModeRule.class.newInstance()).evaluateRule();
	}

	private boolean again(Step step, String direction) {
		return step.again != null && proxy.substitute("$" + step.again + direction + "$").equals(step.again.toUpperCase());
	}

	/** Shows the step's input; true on Next, false on Previous, null when it shows nothing. */
	private Boolean show(Step step) throws Exception {
		if (!forPerson(step))
			return null;
		if (step.input == null)
			step.input = ui.equals("SWING") ? step.panel.newInstance() : step.console == null ? null : step.console.newInstance();
		try {
			if (step.input instanceof CustomCodePanel) {
				CustomCodePanel panel = (CustomCodePanel) step.input;
				if (!onEdt(() -> panel.setupUI(proxy)))
					return null;
				display(onEdt(panel::getTitle), panel, true);
				previous.setEnabled(step != steps[1] && step != postInstall);
				onEdt(() -> {
					panel.panelIsDisplayed();
					return null;
				});
				while (true) {
					if (!clicks.take()) {
						if (onEdt(panel::okToGoPrevious))
							return false;
					} else if (onEdt(panel::okToContinue) && !report("ERROR")) {
						return true;
					}
				}
			}
			if (step.input == null) {
				prompt(step);
			} else {
				CustomCodeConsoleAction action = (CustomCodeConsoleAction) step.input;
				if (!action.setup())
					return null;
				action.executeConsoleAction();
			}
			return true;
		} catch (PreviousRequestException e) {
			return step == postInstall;
		}
	}

	/** The host's own console prompts, for the server folder and the server user. */
	private void prompt(Step step) throws PreviousRequestException {
		if (step.panel == TCRChooseInstallFolderPanel.class) {
			proxy.setVariable("USER_INSTALL_DIR", console.promptAndGetValueWithDefaultValue(
					proxy.substitute("$L{ReportInstaller.ChooseInstFolder.Instructions}"), proxy.substitute("$USER_INSTALL_DIR$")));
			return;
		}
		String user = proxy.substitute("$tip.user.name$");
		user = console.promptAndGetValueWithDefaultValue(
				proxy.substitute("$L{ReportInstaller.TCRCognosEngineConfPanel.EnterCogUsrName}"), user.isEmpty() ? "tipadmin" : user);
		String password = console.promptAndGetSensitiveInformation(
				proxy.substitute("$L{ReportInstaller.TCRCognosEngineConfPanel.EnterCogUsrPass}"));
		// TCRCheckTCRUserName takes the quotes off again
		proxy.setVariable("tip.user.name", "\"" + user + "\"");
		proxy.setVariable("tip.user.pass", password);
	}

	/** Runs the actions in turn; false when one ends with an error or the installation is aborted. */
	private boolean runActions(Class<?>[] actions) throws Exception {
		for (Class<?> type : actions) {
			try {
				((CustomCodeAction) type.newInstance()).install(proxy);
			} catch (FatalInstallException e) {
				log(e);
				proxy.abortInstallation(-1);
			} catch (InstallException e) {
				log(e);
			}
			if (proxy.getAbortCode() != null || report("ERROR"))
				return false;
			report("WARNING");
		}
		return true;
	}

	/** Shows and clears the error or warning the last step left; false when there is none. */
	private boolean report(String kind) {
		if (proxy.substitute("$" + kind + "_FOUND$").isEmpty())
			return false;
		String title = proxy.substitute("$" + kind + "_TITLE$");
		String message = proxy.substitute("$" + kind + "_MESSAGE$");
		proxy.setVariable(kind + "_FOUND", "");
		if (ui.equals("SWING"))
			JOptionPane.showMessageDialog(frame, message, title,
					kind.equals("ERROR") ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
		else if (ui.equals("CONSOLE"))
			console.wprintln("\n" + kind + ": " + title + "\n" + message + "\n");
		return true;
	}

	private void log(InstallException e) {
		CustomError log = (CustomError) proxy.getService(CustomError.class);
		log.appendMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
		log.log();
	}

	private int end() {
		Integer code = proxy.getAbortCode();
		return code == null ? -1 : code;
	}

	/** Calls the panel code on the event thread, as Swing wants. */
	private <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Shows the body under the title in the wizard window, made on first use. */
	private void display(String title, JComponent body, boolean buttons) throws Exception {
		onEdt(() -> {
			if (frame == null) {
				frame = new JFrame(proxy.substitute("$INSTALLER_TITLE$"));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				heading.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				buttonBar.add(previous);
				buttonBar.add(next);
				frame.add(heading, BorderLayout.NORTH);
				frame.add(content, BorderLayout.CENTER);
				frame.add(buttonBar, BorderLayout.SOUTH);
				frame.setSize(700, 520);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
			heading.setText(title);
			content.removeAll();
			content.add(body);
			previous.setEnabled(buttons);
			next.setEnabled(buttons);
			frame.validate();
			frame.repaint();
			return null;
		});
		clicks.clear();
	}
}
