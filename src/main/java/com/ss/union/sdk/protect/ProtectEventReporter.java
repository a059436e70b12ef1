/*
 * Stores one app name in a static field and logs it with each protect-verify result, the int sent
 * as a string, under fixed event names.
 */
package com.ss.union.sdk.protect;

import com.ss.union.login.sdk.support.EventLogger;

/**
 * Logs the game-protect chat checks.
 */
public class ProtectEventReporter {
    private static String appName;

    public static void setAppName(String name) {
        appName = name;
    }

    public static void reportVerifyResult(int result) {
        EventLogger.logEvent("Light_GAME", "game_protect_verify", appName, String.valueOf(result));
    }
}
