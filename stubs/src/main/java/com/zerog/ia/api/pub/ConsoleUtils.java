/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Console prompts. Choices are numbered from 1 (a null choice prints a blank line), Enter takes
 * the default, and "back" at any prompt throws PreviousRequestException.
 */
public class ConsoleUtils {
	private final BufferedReader in;
	private final PrintStream out;
	private final boolean terminal;

	ConsoleUtils(InputStream in, PrintStream out) {
		this.in = new BufferedReader(new InputStreamReader(in));
		this.out = out;
		this.terminal = in == System.in && System.console() != null;
	}

	public void wprint(String text) {
		out.print(text);
		out.flush();
	}

	public void wprintln(String text) {
		out.println(text);
	}

	private String read(String prompt, boolean hidden) throws PreviousRequestException {
		wprint(prompt);
		String line;
		try {
			line = hidden && terminal ? new String(System.console().readPassword()) : in.readLine();
		} catch (IOException e) {
			line = null;
		}
		if (line == null)
			throw new IllegalStateException("The console input has ended.");
		if (line.trim().equalsIgnoreCase("back"))
			throw new PreviousRequestException();
		return line;
	}

	public void enterToContinue() throws PreviousRequestException {
		read("PRESS <ENTER> TO CONTINUE: ", false);
	}

	public void enterToContinue(String message) throws PreviousRequestException {
		wprintln(message);
		enterToContinue();
	}

	public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException {
		while (true) {
			String answer = read(prompt + " (Y/N) [Y]: ", false).trim();
			if (answer.isEmpty() || answer.equalsIgnoreCase("Y"))
				return true;
			if (answer.equalsIgnoreCase("N"))
				return false;
		}
	}

	public String promptAndGetValueWithDefaultValue(String prompt, String defaultValue) throws PreviousRequestException {
		String answer = read(prompt + " [" + defaultValue + "]: ", false).trim();
		return answer.isEmpty() ? defaultValue : answer;
	}

	public String promptAndGetSensitiveInformation(String prompt) throws PreviousRequestException {
		return read(prompt + ": ", true);
	}

	public int createChoiceListAndGetValue(String prompt, String[] choices) throws PreviousRequestException {
		return createChoiceListAndGetValue(prompt, choices, -1);
	}

	/** Returns the 0-based index of the one choice typed, or of the default on Enter. */
	public int createChoiceListAndGetValue(String prompt, String[] choices, int defaultIndex)
			throws PreviousRequestException {
		while (true) {
			int[] chosen = choose(prompt, Arrays.asList(choices), new int[] { defaultIndex + 1 });
			if (chosen == null && defaultIndex >= 0)
				return defaultIndex;
			if (chosen != null && chosen.length == 1)
				return chosen[0];
		}
	}

	/** Returns the 0-based indexes of the comma-separated choices typed, or null on Enter. */
	public int[] createChoiceListAndGetMultipleValuesWithDefaults(String prompt, Vector<String> choices,
			int[] defaults) throws PreviousRequestException {
		while (true) {
			int[] chosen = choose(prompt, choices, defaults);
			if (chosen == null || chosen.length > 0)
				return chosen;
		}
	}

	/** Marks the 1-based defaults; null on Enter, an empty array when the answer names no choice. */
	private int[] choose(String prompt, List<String> choices, int[] defaults) throws PreviousRequestException {
		wprintln(prompt + "\n");
		List<Integer> numbered = new ArrayList<Integer>();
		for (int i = 0; i < choices.size(); i++) {
			if (choices.get(i) == null) {
				wprintln("");
				continue;
			}
			numbered.add(i);
			boolean marked = false;
			for (int d : defaults)
				marked |= d == i + 1;
			wprintln((marked ? "  ->" : "    ") + numbered.size() + "- " + choices.get(i));
		}
		String answer = read("\nENTER THE NUMBER(S) OF YOUR CHOICE: ", false).trim();
		if (answer.isEmpty())
			return null;
		String[] parts = answer.split(",");
		int[] chosen = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				chosen[i] = numbered.get(Integer.parseInt(parts[i].trim()) - 1);
			} catch (RuntimeException e) {
				return new int[0];
			}
		}
		return chosen;
	}
}
