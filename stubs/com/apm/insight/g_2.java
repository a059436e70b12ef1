package com.apm.insight;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside crash-report SDK: a reporter per app id; reports go to the log.
 */
public class g_2 {
    private final String appId;

    private g_2(String appId) {
        this.appId = appId;
    }

    public static g_2 a(Context context, String appId, long versionCode, String versionName) {
        return new g_2(appId);
    }

    public static g_2 a(Context context, String appId, long versionCode, String versionName, String packagePrefix) {
        return new g_2(appId);
    }

    public g_2 a(String key, String value) {
        return this;
    }

    public void a(String category, String extra, Throwable throwable) {
        Log.e("CrashReport", appId + " " + category + " " + extra, throwable);
    }
}
