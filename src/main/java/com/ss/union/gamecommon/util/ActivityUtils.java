/*
 * Two context checks: whether this process holds a permission, and whether the process named like
 * the package runs in the foreground. Both give false for a null context.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

/**
 * Permission and foreground checks for the app.
 */
public class ActivityUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when this app's process is the one in the foreground. */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process whose name equals the package name counts, and the first such entry
            // decides; a process named "pkg:push" does not match.
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
