/*
 * Every method has an empty body, so enabling the logger, changing its verbosity or logging at any
 * level has no effect.
 */
package com.syneno.log;

public class Logger {

    public static void setEnabled(boolean value) {
    }

    public static void setVerbose(boolean debug) {  }

    public static void logTagged(String tag, String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logTaggedDetail(String tag, String detail, String message) {

    }

    public static void logError(String message) {
    }

    public static void logWarning(String message) {
    }

    public static void logDebug(String debugMsg) { }

}
