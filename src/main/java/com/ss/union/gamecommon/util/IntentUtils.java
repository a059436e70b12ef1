/*
 * Finds the current process name by matching this pid among the running app processes, falling
 * back to the application's process name. isMainProcess compares that name with the package name,
 * and isPushProcess checks for a ":push" suffix. getLaunchIntent passes the package manager's
 * launch intent through.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.List;

/**
 * Process names, and the launch intent of a package.
 */
public class IntentUtils {

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Used when the process list is unavailable or lacks this pid: the process name from the
        // ApplicationInfo.
        return context.getApplicationInfo().processName;
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public static boolean isPushProcess(Context context) {
        String name = getCurrentProcessName(context);
        // A null name, possible when neither source gives one, counts as not the push process.
        return name != null && name.endsWith(":push");
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
