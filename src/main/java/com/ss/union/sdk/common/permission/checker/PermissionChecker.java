/*
 * Enum singleton that asks the given context whether the current process and user ids hold
 * permissions.
 */
package com.ss.union.sdk.common.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Whether the app holds runtime permissions.
 */
public enum PermissionChecker {
    INSTANCE;

    public boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission. An empty list returns true because the loop never
     * runs.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
