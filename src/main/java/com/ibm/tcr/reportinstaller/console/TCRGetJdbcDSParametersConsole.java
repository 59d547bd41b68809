package com.ibm.tcr.reportinstaller.console;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * Console-mode method for asking a user for specific JDBC data source
 * properties.
 *
 */
public abstract class TCRGetJdbcDSParametersConsole extends
                TCRGetDSParametersConsole {

        public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

        private String className = this.getClass().getName();

        /**
         * Prompts user to provide JDBC URL for database
         *
         * @return true if related input has been provided, false otherwise
         * @throws PreviousRequestException
         */
        protected boolean getJDBCUrlInput() throws PreviousRequestException {
                printTitle();

                String jdbcURLDefaultValue = "";
                // The index comes from getDBType() and must be within dbTypes, or the lookup
                // throws.
                int dbTypeInt = getDBType();
                String dbType = dbTypes[dbTypeInt];

                jdbcURLDefaultValue = getJDBCUrl();

                String msg = null;
                // Only DB2, ORACLE and MSSQL get a URL template; any other type leaves msg null,
                // so the label is formatted with "null" as its hint.
                if (dbType.equalsIgnoreCase("DB2")) {
                        msg = "jdbc:db2://<host>:<port>/<database_name>";
                }
                else if (dbType.equalsIgnoreCase("ORACLE")) {
                        msg = "jdbc:oracle:thin:@<host>:<port>:<database>";
                }
                else if (dbType.equalsIgnoreCase("MSSQL")) {
                        msg = "jdbc:sqlserver://<host>:<port>;databasename=<database>";
                }
                // jdbcURLLabel is a format string with one placeholder that receives the URL
                // template for the chosen database type.
                msg = String.format(jdbcURLLabel, msg);

                // The current URL is offered as the default, so pressing Enter keeps it.
                String jdbcURLInput = cu.promptAndGetValueWithDefaultValue(msg,
                                jdbcURLDefaultValue);

                // dbType is passed along so the implementation can check the URL against the
                // selected database type; a false result makes getUserInput prompt again.
                if (setJDBCUrl(jdbcURLInput, dbType)) {
                        return true;
                }
                else {
                        return false;
                }
        }

        /**
         * Gets the JDBC URL used as the default value of the prompt.
         *
         * @return JDBC URL, or empty String.
         */
        protected abstract String getJDBCUrl();

        /**
         * Sets JDBC URL provided by the user.
         *
         * @param jdbcURL
         * @param dbType
         * @return true if the value was accepted, false otherwise
         * @throws PreviousRequestException
         */
        protected abstract boolean setJDBCUrl(String jdbcURL, String dbType)
                        throws PreviousRequestException;



        /**
         * Prompts user to provide JDBC files for database
         *
         * @return true if related input has been provided, false otherwise
         * @throws PreviousRequestException
         */
        protected boolean getJDBCFilesInput() throws PreviousRequestException {
                printTitle();

                String jdbcFilesDefaultValue = "";
                jdbcFilesDefaultValue = getJDBCFiles();
                String jdbcFilesMsg = jdbcFilesLabel;

                // A false result from setJDBCFiles makes getUserInput repeat this prompt.
                String jdbcFilesInput = cu.promptAndGetValueWithDefaultValue(jdbcFilesMsg, jdbcFilesDefaultValue);

                if (setJDBCFiles(jdbcFilesInput)) {
                        return true;
                }
                else {
                        return false;
                }
        }

        /**
         * Gets the JDBC jars used as the default value of the prompt.
         *
         * @return JDBC jars, or empty String.
         */
        protected abstract String getJDBCFiles();

        /**
         * Set JDBC files for required for a data source
         * @param jdbcFiles
         * @return true if the value was accepted, false otherwise
         * @throws PreviousRequestException
         */
        protected abstract boolean setJDBCFiles(String jdbcFiles) throws PreviousRequestException;


        /**
         * Prompts user to provide JDBC driver class for database
         *
         * @return true if related input has been provided, false otherwise
         * @throws PreviousRequestException
         */
        protected boolean getJDBCDriverClassInput() throws PreviousRequestException {
                printTitle();

                String jdbcDriverClassDefaultValue = getJDBCDriverClass();
                String jdbcDriverClassMsg = jdbcDriverClassLabel;
                // The current driver class is offered as the default, so pressing Enter keeps it.
                String jdbcDriverClassInput = cu.promptAndGetValueWithDefaultValue(jdbcDriverClassMsg, jdbcDriverClassDefaultValue);

                if (setJDBCDriverClass(jdbcDriverClassInput)) {
                        return true;
                }
                else {
                        return false;
                }
        }

        /**
         * Gets the JDBC driver class used as the default value of the prompt.
         *
         * @return JDBC driver class, or empty String.
         */
        protected abstract String getJDBCDriverClass();

        /**
         * Sets JDBC driver class being used.
         *
         * @param jdbcDriverClass
         * @return true if the value was accepted, false otherwise
         * @throws PreviousRequestException
         */
        protected abstract boolean setJDBCDriverClass(String jdbcDriverClass) throws PreviousRequestException;

        @Override
        protected void getUserInput() throws PreviousRequestException {
                Logger.logEnter(className, "getUserInput", "");

                // each prompt is repeated until it accepts the input
                boolean success = false;
                // Set before the first prompt so the current data source settings are shown along
                // with it.
                showCurrentDSConfig = true;

                // Each loop ends only when its setter accepts the value; a
                // PreviousRequestException leaves the method at once and skips the remaining
                // prompts.
                while (!success) {
                        success = getUserNameInput();
                }

                success = false;
                while (!success) {
                        success = getUserPasswordInput();
                }

                // The database type must be collected before the URL prompt, which uses it to
                // choose the URL template.
                success = false;
                while (!success) {
                        success = getDBTypeInput();
                }
                success = false;
                while (!success) {
                        success = getJDBCUrlInput();
                }

                success = false;
                while (!success) {
                        success = getJDBCFilesInput();
                }


                success = false;
                while (!success) {
                        success = getJDBCDriverClassInput();
                }

                Logger.logExit(className, "getUserInput", "");
        }
}
