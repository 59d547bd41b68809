/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one proxy that actions, panels, console actions and rules share: a variable store, the
 * services and the abort flag of the running installation.
 */
public class InstallerProxy implements CustomCodePanelProxy, CustomCodeConsoleProxy, CustomCodeRuleProxy,
		InstallerControl {
	/** The project's own message bundle, read by $L{key}. */
	public static final String MESSAGES = "com.ibm.tcr.reportinstaller.ReportInstaller";

	private static final Pattern REFERENCE = Pattern.compile("\\$L\\{([^}]*)\\}|\\$([^$\\r\\n]+)\\$");

	/** Synchronized: the threads that read a command's output set variables too. */
	private final Map<String, Object> variables = Collections.synchronizedMap(new HashMap<String, Object>());
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private Integer abortCode;

	public InstallerProxy(GUIAccess gui) {
		services.put(CustomError.class, new CustomError(this));
		services.put(ConsoleUtils.class, new ConsoleUtils(System.in, System.out));
		services.put(GUIAccess.class, gui);
	}

	private static String name(String name) {
		return name.length() > 1 && name.startsWith("$") && name.endsWith("$") ? name.substring(1, name.length() - 1) : name;
	}

	public Object getVariable(String name) {
		return variables.get(name(name));
	}

	public void setVariable(String name, Object value) {
		variables.put(name(name), value);
	}

	public String substitute(String text) {
		Matcher m = REFERENCE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String value;
			if (m.group(1) != null) {
				try {
					value = ResourceBundle.getBundle(MESSAGES).getString(m.group(1));
				} catch (MissingResourceException e) {
					value = m.group(1);
				}
			} else if (m.group(2).startsWith("prop.")) {
				value = System.getProperty(m.group(2).substring(5), "");
			} else {
				Object o = variables.get(m.group(2));
				value = o == null ? "" : o.toString();
			}
			m.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		m.appendTail(result);
		return result.toString();
	}

	public Object getService(Class<?> service) {
		return services.get(service);
	}

	public void abortInstallation(int exitCode) {
		if (abortCode == null)
			abortCode = exitCode;
	}

	/** The exit code the installation was aborted with, or null while it goes on. */
	public Integer getAbortCode() {
		return abortCode;
	}
}
