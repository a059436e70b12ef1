/*
 * Holds two crash reporters: one for the host app, keyed by apAppId with the host's version, and
 * one for the SDK, with a fixed ID, SDK version 1681 and a host_appid tag. Custom crashes go to
 * the host reporter, and also to the SDK reporter when the trace mentions com.ss.union; reports
 * made before init are dropped.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.g_2;
import com.ss.union.sdk.article.base.util.AppVersionUtils;

public class CrashReporter {
    private static g_2 crashReporterMain;//宿主崩溃
    private static g_2 crashReporterSub;//SDK崩溃
    private static boolean initialized;

    public static void init(Context context, String apAppId) {
        // Creation repeats if either reporter is still null, even when initialized is already
        // true.
        if (!initialized || crashReporterMain == null || crashReporterSub == null) {
            initialized = true;
            crashReporterMain = g_2.a(context.getApplicationContext(), apAppId, AppVersionUtils.getAppVersionCode(), AppVersionUtils.getAppVersionName());
            crashReporterSub = g_2.a(context.getApplicationContext(), "APM_AID_PLACEHOLDER", 1681L, "1.6.8.1", "com.ss.union").a("host_appid", apAppId);
        }
    }

    private static void reportMain(String category, String extra, Throwable e) {
        if (crashReporterMain != null) {
            crashReporterMain.a(category, extra, e);
        }
    }

    private static void reportSub(String category, String extra, Throwable e) {
        if (crashReporterSub != null) {
            crashReporterSub.a(category, extra, e);
        }
    }

    public static void reportCustomCrash(String errorCode, String stackTrace) {
        if (!TextUtils.isEmpty(stackTrace)) {
            reportMain("customCrash", errorCode, new RuntimeException(stackTrace));
            if (stackTrace.contains("com.ss.union")) {
                reportSub("customCrash", errorCode, new RuntimeException(stackTrace));
            }
        }
    }
}
