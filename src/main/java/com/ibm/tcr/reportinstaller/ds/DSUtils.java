/*
 * Base of the data source panel navigators: holds the source count, the current index and the last
 * panel action that subclass constructors derive from installer variables, and returns them
 * through getters. Subclasses implement goNext and goPrevious, which write the variables the next
 * panel reads.
 */
package com.ibm.tcr.reportinstaller.ds;

import com.ibm.tcr.reportinstaller.log.Logger;
import com.zerog.ia.api.pub.ServiceAccess;
import com.zerog.ia.api.pub.VariableAccess;

public abstract class DSUtils {

        public static final String COPYRIGHT = "Example Confidential\nOCO Source Materials\nxxxx-xxx\n(C) Copyright Example Corporation 2011.  All rights reserved.\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.\n\n";

        private static final String className = "com.ibm.tcr.reportinstaller.ds.DSUtils";

        /**
         * Set to -1 by the shown subclasses when the count variable is empty or "0".
         */
        protected int dsQuantity;

        protected int currentDS;

        protected String previousAction;


        protected ServiceAccess sa;

        protected VariableAccess va;

        public DSUtils(VariableAccess va) {
                this.va = va;
                // The same object must also implement ServiceAccess; otherwise the cast throws
                // ClassCastException during construction.
                sa = (ServiceAccess)va;
        }


        public int getQuantity() {
                Logger.logEnter(className, "getQuantity", "");

                Logger.logExit(className, "getQuantity", "");
                return dsQuantity;
        }



        public int getCurrentDataSource() {
                Logger.logEnter(className, "getCurrentDataSource", "");

                Logger.logExit(className, "getCurrentDataSource", "");
                return currentDS;
        }


        public String getPreviousAction() {
                return previousAction;
        }


        /**
         * skip is recorded for the current index; stayOnCurrent makes the following panel show the
         * same source again.
         */
        public abstract void goNext(boolean skip);

        public abstract void goPrevious(boolean stayOnCurrent);

}
