/*
 * Per-level formatting hooks called by FileLogger. Each returns its input unchanged, so messages
 * are written exactly as passed, and none of them reads the DEFAULT_* constants, which are empty
 * strings.
 */
package com.duanqu.qupai.logger;

public class LoggerFormat {

    public final static String DEFAULT_DEBUG_FORMAT = "";
    public final static String DEFAULT_INFO_FORMAT = "";
    public final static String DEFAULT_WARNING_FORMAT = "";
    public final static String DEFAULT_VERBOSE_FORMAT = "";

    public final static String DEFAULT_ERROR_FORMAT = "";

    public static String formatDebug(String value) {
        return value;
    }

    public static String formatInfo(String value) {
        return value;
    }

    public static String formatWarning(String value) {
        return value;
    }

    public static String formatVerbose(String value) {
        return value;
    }

    public static String formatError(String value) {
        return value;
    }

}
