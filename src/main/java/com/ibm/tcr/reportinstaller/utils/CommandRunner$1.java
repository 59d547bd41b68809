package com.ibm.tcr.reportinstaller.utils;

/**
 * Holds no members.
 */
class CommandRunner$1 {
}
