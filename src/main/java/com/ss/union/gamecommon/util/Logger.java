/*
 * Static logging gate: each method writes to android.util.Log only when the level set by
 * setLogLevel is at or below that message's priority, so raising the level silences lower
 * messages. Most other methods are aliases routing to d or e.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind a level (a Log priority; 2 is verbose, the default only warnings).
 */
public class Logger {

    /**
     * Log.WARN by default: warn and e print, while verbose, d and i stay silent until the level is
     * lowered.
     */
    private static int level = Log.WARN;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static boolean isDebug() {
        // True at DEBUG or VERBOSE; e.g. level 2 or 3 gives true, the default 5 gives false.
        return level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d("Logger", msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logMessage(String msg) {
        d("Logger", msg);
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
