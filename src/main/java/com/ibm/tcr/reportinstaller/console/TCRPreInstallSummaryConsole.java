/*
 * Lists what will be installed, in console mode, before installation starts: a localized heading,
 * the selection text and a wait for Enter. The selection comes from three static fields that must
 * be filled before this action runs: reportTypesArray gives the type keys in display order,
 * reportTypesDisplayName gives the label at the same index, and consoleReportSets maps each key to
 * its reports. Data install scripts from Utils.getDBScripts are appended after the reports unless
 * their skip variable is set to true.
 */
package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.ibm.tcr.reportinstaller.utils.Utils;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCRPreInstallSummaryConsole extends CustomCodeConsoleAction {
        public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

        ConsoleUtils cu = (ConsoleUtils) consoleProxy.getService(ConsoleUtils.class);

        private String className = this.getClass().getName();

        /**
         * Report data i.e. reports belonging to a 'feature'
         */
        public static Map<String, List<ConsoleReportData>> consoleReportSets;

        /**
         * Every key needs a list in consoleReportSets, because getSelectedReportSets iterates the
         * looked-up list directly.
         */
        public static String[] reportTypesArray;

        /**
         * Parallel to reportTypesArray: the label at index i is shown in brackets for reports of
         * type i, so it must be at least as long.
         */
        public static String[] reportTypesDisplayName;



        @Override
        public void executeConsoleAction() throws PreviousRequestException {
                Logger.logEnter(className, "executeConsoleAction", "");
                cu.wprintln(consoleProxy.substitute("$L{ReportInstaller.TCRPreInstallSummaryPanel.SelectedFeatures}"));
                cu.wprint("\n\n\n");
                cu.wprintln(getSelectedReportSets());
                cu.enterToContinue();
                Logger.logExit(className, "executeConsoleAction", "");
        }

        /**
         * Obtains all reports that user has selected for installation.
         *
         *
         * @return newline-delimited string of selected report names
         */
        private String getSelectedReportSets() {
                StringBuilder retVal = new StringBuilder();


                String reportType =  "";
                // Each selected report becomes one line such as "[Type label] Report name";
                // unselected reports are left out.
                for (int i = 0; i < reportTypesArray.length; i++) {
                        reportType = reportTypesArray[i];

                        List<ConsoleReportData> currArray = consoleReportSets.get(reportType);
                        for (ConsoleReportData rd : currArray) {
                                if (rd.isSelected()) {
                                        retVal.append("[" +reportTypesDisplayName[i] + "] " + rd.getDisplayname() + "\n");
                                }
                        }
                }

                //
                // add data install scripts
                //
                String[] dbScripts = Utils.getDBScripts(this.consoleProxy);
                // A null or empty script array adds no script lines.
                if (dbScripts != null && dbScripts.length > 0) {
                        List<String> availScripts = new ArrayList<String>();
                        for (String currScript : dbScripts) {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case, so any other value of "rs.<script>.skip" keeps the script
                                // in the list.
                                String varName = String.format("rs.%s.skip", currScript);
                                String skip = consoleProxy.substitute("$" + varName + "$");
                                if ( !Boolean.parseBoolean(skip) ) {
                                	availScripts.add(currScript);
                                }
                        }

                        // The label is looked up once and shared by every script line.
                        String datascripts_name = consoleProxy.substitute("$L{ReportInstaller.TCRPreInstallSummaryPanel.DataScripts}");
                        for (String currScript : availScripts) {
                                retVal.append("[" +datascripts_name + "] " + currScript + "\n");
                        }
                }


                // The full list is traced so the user's choices appear in the log.
                Logger.logTraceInfo(className, "getSelectedReportSets", "These features were selected by the user: " + retVal.toString());
                return retVal.toString();
        }
}
