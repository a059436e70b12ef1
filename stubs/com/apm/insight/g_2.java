package com.apm.insight;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside crash-report SDK: a reporter per app id; reports go to the log and are kept in
 * REPORTS (app id, category, extra, message), which stands for what the real SDK uploads.
 */
public class g_2 {
    public static final List<String[]> REPORTS = new ArrayList<>();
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
        REPORTS.add(new String[]{appId, category, extra, throwable.getMessage()});
    }
}
