package com.bytedance.common.push.utility;

import android.util.Log;

/**
 * Stand-in for the push SDK's logger: debug output is on when the SDK was started in debug mode.
 */
public class Logger {
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
