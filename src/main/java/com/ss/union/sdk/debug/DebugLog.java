/*
 * Every method reaches android.util.Log only while the volatile enabled flag is on, so all output
 * stays silent until setEnabled(true). The prefixed variants join the prefix and the message with
 * one space. The fixed step methods log under TAG at info level, except the
 * visitor-after-auto-fail step, which logs at error level.
 */
package com.ss.union.sdk.debug;

import android.util.Log;

/**
 * The SDK's step log for integrators ("LightGameLog"): each step of init, sign-in and the features, when enabled.
 */
public class DebugLog {

    private static final String TAG = "LightGameLog";
    /**
     * Volatile, so a setEnabled call on one thread is seen by logging on other threads. It
     * defaults to false.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void logInfo(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void logInfoWithPrefix(String tag, String prefix, String msg) {
        // For example, prefix "init" and msg "ok" give "init ok". A null piece shows as "null".
        logInfo(tag, prefix + " " + msg);
    }

    public static void logWarnWithPrefix(String tag, String prefix, String msg) {
        if (enabled) Log.w(tag, prefix + " " + msg);
    }

    public static void logErrorWithPrefix(String tag, String prefix, String msg) {
        logError(tag, prefix + " " + msg);
    }

    /**
     * The same as logInfoWithPrefix, always at info level.
     */
    public static void log(String tag, String prefix, String msg) {
        logInfoWithPrefix(tag, prefix, msg);
    }

    public static void logInitStart() {
        logInfo(TAG, "fun_init SDK init start");
    }

    public static void logThirdPartInit() {
        logInfo(TAG, "fun_init third-party SDKs init start");
    }

    public static void logThirdPartInitDone() {
        logInfo(TAG, "fun_init third-party SDKs init done");
    }

    public static void logTtAdInitDone() {
        logInfo(TAG, "fun_ad TT ad SDK init done");
    }

    public static void logUnionAdInitDone() {
        logInfo(TAG, "fun_ad union ad SDK init done");
    }

    public static void logAutoLoginSelect() {
        logInfo(TAG, "fun_login auto login chosen");
    }

    public static void logAutoLoginSwitchAccount() {
        logInfo(TAG, "fun_login auto login, switch account");
    }

    public static void logVisitorLoginSelect() {
        logInfo(TAG, "fun_login visitor login chosen");
    }

    public static void logVisitorLoginAfterAutoFail(int code, String msg) {
        logError(TAG, "fun_login visitor login after auto login failed: code=" + code + ", msg=" + msg);
    }
}
