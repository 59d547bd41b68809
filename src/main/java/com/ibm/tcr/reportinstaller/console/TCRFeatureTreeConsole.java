package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.FeatureTree;
import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to provide console panel with features tree
 */
public class TCRFeatureTreeConsole extends CustomCodeConsoleAction {

	final static public String COPYRIGHT =

	"IBM Confidential\n"
			+ "OCO Source Materials\n"
			+ "xxxx-xxx\n"
			+ "(C) Copyright IBM Corporation 2011.  All rights reserved.\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.\n\n";

	/**
	 * Class name of this class .
	 */
	private String className = this.getClass().getName();

	/**
	 * flag to show if user came back (extra control)
	 */
	boolean isInitialized = false;

	/**
	 * flag to indicate if we should print empty line before main label
	 */
	boolean spaceBeforeMainLabel = false;

	/**
	 * These fields are set at construction from consoleProxy, so the proxy must already be
	 * available when the object is created.
	 */
	ConsoleUtils cu = (ConsoleUtils) consoleProxy
			.getService(ConsoleUtils.class);

	/**
	 * main label that will be printed before choice list for report type
	 * selection
	 */
	private String mainLabel = consoleProxy
			.substitute("$L{ReportInstaller.TCRFeatureTreePanel.ChseRepsForInstTitle}"); //$NON-NLS-1$

	/**
	 * this label will be printed before choice list for selecting the kind of
	 * reports for installation
	 */
	private String reportTypeLabel = consoleProxy
			.substitute("$L{ReportInstaller.TCRFeatureTreeConsole.ChooseReportType}"); //$NON-NLS-1$

	/**
	 * this label will be printed before multiple selection list with report
	 * names
	 */
	private String reportSetsLabel = consoleProxy
			.substitute("$L{ReportInstaller.TCRFeatureTreeConsole.ChooseReportSets}"); //$NON-NLS-1$

	/**
	 * name of the "Select all/none" option that will be added to choice list
	 */
	private String selectAllReportSetsLabel = consoleProxy
			.substitute("$L{ReportInstaller.TCRFeatureTreeConsole.SelectAllReportSets}"); //$NON-NLS-1$

	/**
	 * message about none of the reports selected
	 */
	private String noReportsChosen = consoleProxy
			.substitute("$L{ReportInstaller.TCRGetDSParametersConsole.noReportsSelected}"); //$NON-NLS-1$

	/**
	 * The default constructor for TCRFeatureTreeConsole
	 */
	public TCRFeatureTreeConsole() {
		super();
	}

	public void executeConsoleAction() throws PreviousRequestException {
		Logger.logEnter(className, "executeConsoleAction", "");
		// isInitialized is set on the first run, but the list is shown on every call, including
		// when the user comes back to this panel.
		if (!isInitialized) {
			isInitialized = true;
		}
		showReportsChooseList();
		Logger.logExit(className, "executeConsoleAction", "");
	}

	/**
	 * Shows the list of report types and report sets
	 * 
	 * @throws PreviousRequestException
	 */
	private void showReportsChooseList() throws PreviousRequestException {
		Logger.logEnter(className, "showReportsChooseList", "");
		// number of currently chosen report type
		int reportType = -1;
		// vector for displaying report names and "select all" option
		Vector<String> selectReportsList = null;
		// indexes of the preselected report sets
		List<Integer> selectedByUserIndexes = null;
		// choices made by user in multiple selection list for report sets
		int[] selectedReportSetsIndexes = null;

		spaceBeforeMainLabel = false;

		// Loops until the last report type entry, which acts as "finish", is chosen with at least
		// one report set selected. With nothing selected the user is warned and asked for a report
		// type again.
		showReportTypeList: while (true) {
			// choose type of the report that will be selected
			reportType = cu.createChoiceListAndGetValue(this.reportTypeLabel,
					FeatureTree.reportTypesDisplayName);

			// if last report type was chosen,
			// get out from loop and finish
			if (reportType == (FeatureTree.reportTypesDisplayName.length - 1)) {
				if (!setSelectedFeatureCodes()) {
					cu.wprint("\n\n\n");
					cu.enterToContinue(noReportsChosen);
					continue showReportTypeList;
				}
				setInformationForPreinstallPanel();
				Logger.logExit(className, "showReportsChooseList", "");
				return;
			}
			printLabel();
			// get named report sets from consoleReportSets hashmap
			List<ConsoleReportData> namedReportSets = FeatureTree.consoleReportSets
					.get(FeatureTree.reportTypesArray[reportType]);
			// define length for selection list
			selectReportsList = new Vector<String>(namedReportSets.size() + 2);
			// create a list where to store ordinal numbers of named report
			// sets to be marked as preselected
			selectedByUserIndexes = new ArrayList<Integer>();
			// indicates if user should continue choosing named report sets
			boolean keepChoosing = true;
			// start a loop that will be ended when "continue" option chosen
			do {
				// clear list for next usage
				selectReportsList.clear();
				selectedByUserIndexes.clear();
				int i = 0;
				// obtain display names of the named report sets and indexes of
				// preselected named report sets;
				// nulls and extra option will be added also
				for (ConsoleReportData currentRepSetData : namedReportSets) {
					selectReportsList.add(currentRepSetData.getDisplayname());
					if (currentRepSetData.isSelected()) {
						selectedByUserIndexes.add(i);
					}
					i++;
				}
				// The separator and the select-all option come after the report sets, so report
				// sets keep their 0-based positions and select-all sits at size - 1.
				selectReportsList.add(null);
				selectReportsList.add(this.selectAllReportSetsLabel);

				// get user's choices
				selectedReportSetsIndexes = cu
						.createChoiceListAndGetMultipleValuesWithDefaults(
								reportSetsLabel, selectReportsList,
								convertToIntArray(selectedByUserIndexes));
				cu.wprint("\n\n\n");

				// process user's choice, keepChoosing = false in
				// case "continue" option was chosen
				if (selectedReportSetsIndexes != null) {
					markSelectedReportSets(selectedReportSetsIndexes,
							selectReportsList.size(), namedReportSets);
				} else {
					keepChoosing = false;
				}
			} while (keepChoosing);
		}
	}

	/**
	 * Converts an <code>List</code> filled by <code>Integer</code> Objects into
	 * <code>int[]</code>
	 * 
	 * @param objIntegers
	 *            <code>Integre</code> Objects list
	 * @return converted list into array of primitives
	 */
	private int[] convertToIntArray(List<Integer> objIntegers) {
		int[] primitives = new int[objIntegers.size()];
		int i = 0;
		for (Integer currentInteger : objIntegers) {
			// increase int by one, because default choices are numbered
			// starting from 1
			primitives[i++] = currentInteger + 1;
		}
		return primitives;
	}

	/**
	 * sets variable for SequenceProducer
	 * 
	 * @return <code>true</code> if at least one report was selected else
	 *         returns <code> false </code>
	 * 
	 */
	private boolean setSelectedFeatureCodes() {
		Logger.logEnter(className, "setSelectedFeatureCodes", "");
		// if true, at least one item exists
		boolean hasSelectedFeatures = false;
		// features codes to be set to variable
		StringBuilder featuresList = new StringBuilder();
		// for each named report set from each category, check if it is
		// selected and add to the string after comma

		Collection<List<ConsoleReportData>> featuresTypeList = FeatureTree.consoleReportSets
				.values();
		for (Iterator<List<ConsoleReportData>> featureTypesIterator = featuresTypeList
				.iterator(); featureTypesIterator.hasNext();) {
			// get list of ConsoleReportSets for this iteration
			List<ConsoleReportData> currentReportSetsList = featureTypesIterator
					.next();
			// for each report set check if it was selected
			for (ConsoleReportData currentRepSet : currentReportSetsList) {
				if (currentRepSet.isSelected()) {
					// first item of list should be added without comma
					if (featuresList.length() == 0) {
						hasSelectedFeatures = true;
						featuresList.append(currentRepSet.getCode());
					} else {
						featuresList.append("," + currentRepSet.getCode()); //$NON-NLS-1$
					}
				}
			}
		}
		Logger.logTraceInfo(className, "setSelectedFeatureCodes",
				"Selected feature codes: " + featuresList.toString());
		consoleProxy.setVariable("$SELECTED_FEATURES_LIST$", featuresList //$NON-NLS-1$
				.toString());
		Logger.logExit(className, "setSelectedFeatureCodes", "");
		return hasSelectedFeatures;
	}

	/**
	 * Parses the selected choices for report sets in order to set the proper
	 * status for each item in list.
	 * 
	 * if last option was selected - check: "if all sets are checked", if set was
	 * selected - deselect, otherwise select, else - negate each item
	 * 
	 * @param selectedIndexes
	 *            array of the selected values in multiple selection panel
	 * @param overallNumberOfOptions
	 *            number of options in multiple selection
	 * @param namedReportSets
	 *            list that contains current report sets.
	 */
	private void markSelectedReportSets(int[] selectedIndexes,
			int overallNumberOfOptions, List<ConsoleReportData> namedReportSets) {
		// index of the extra option ('select all reports')
		overallNumberOfOptions = overallNumberOfOptions - 1;
		if (isAllReportSetsOptionChosen(selectedIndexes, overallNumberOfOptions)) {
			// Select-all works as a toggle: if every set is already selected it clears them all,
			// otherwise it selects them all.
			if (isAllReportSetsChosen(namedReportSets)) {
				// if all report sets were selected, deselect them
				for (ConsoleReportData currentReportSet : namedReportSets) {
					currentReportSet.setSelected(false);
				}
			} else {
				// if not all report sets were selected, select them
				for (ConsoleReportData currentReportSet : namedReportSets) {
					currentReportSet.setSelected(true);
				}
			}
		} else {
			// select or deselect report sets that were chosen
			for (int selectedIndex : selectedIndexes) {
				// revert value when selected by user
				namedReportSets.get(selectedIndex).setSelected(
						!namedReportSets.get(selectedIndex).isSelected());
			}
		}
	}

	/**
	 * Checks if the <code>Select all/none</code> option was chosen in multiple
	 * selection panel for report sets.
	 * 
	 * @param selectedByUserIndexes
	 *            array of the selected values in multiple selection panel
	 * @param selectAllOptionIndex
	 *            index of label of <code>Select all/none</code> option
	 * @return <code>true</code> if this option was selected by user else return
	 *         <code>false</code>
	 */
	private boolean isAllReportSetsOptionChosen(int[] selectedByUserIndexes,
			int selectAllOptionIndex) {
		for (int selectedIndex : selectedByUserIndexes) {
			if (selectedIndex == selectAllOptionIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * checks if all report sets from set of ReportSets were selected for
	 * installation.
	 * 
	 * @param rptSetsByType
	 *            report sets of current type (e.i. 'History reports')
	 * @return <code>true</code> if all report sets are selected,
	 *         <code>false</code> if at least one is not selected
	 */
	private boolean isAllReportSetsChosen(List<ConsoleReportData> rptSetsByType) {
		for (ConsoleReportData currentRptData : rptSetsByType) {
			if (!currentRptData.isSelected()) {
				// at least one wasn't selected
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets all needed static collections to the TCRPreInstallSummearyConsole
	 * class for proper printing summary information
	 */
	private void setInformationForPreinstallPanel() {
		// The preinstall summary panel reads these static fields, so they must be set before that
		// panel is shown.
		TCRPreInstallSummaryConsole.reportTypesArray = FeatureTree.reportTypesArray;
		TCRPreInstallSummaryConsole.reportTypesDisplayName = FeatureTree.reportTypesDisplayName;
		TCRPreInstallSummaryConsole.consoleReportSets = FeatureTree.consoleReportSets;
	}

	/**
	 * Pints main label and separator after it
	 */
	private void printLabel() {
		if (spaceBeforeMainLabel) {
			cu.wprint("\n\n\n");
		} else {
			spaceBeforeMainLabel = true;
		}
		cu.wprintln(this.mainLabel);
		// The separator is as long as the main label: length - 1 dashes, then one more dash
		// followed by a line break.
		for (int i = 0; i < this.mainLabel.length() - 1; i++) {
			cu.wprint("-"); //$NON-NLS-1$
		}
		cu.wprintln("-"); //$NON-NLS-1$
		cu.wprint("\n\n\n"); //$NON-NLS-1$
	}
}
