package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads a value the host app sets as meta-data in its manifest.
 */
public class ConfigUtils {

    public static Object getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
