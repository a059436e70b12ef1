/*
 * Reads a manifest meta-data value once and keeps a static flag when it equals a fixed string. The
 * flag is exposed through isInDanjuan() and gates a one-field analytics event.
 * detectVirtualMachine must run first, because until then the flag is false.
 */
package com.ss.union.sdk.base.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class VirtualMachineHelper {

    /**
     * Only ever set to true, never reset during the process.
     */
    private static boolean inDanjuan;

    public static void detectVirtualMachine(Context context) {
        try {
            String pkgName = context.getPackageName();
            PackageManager pkgManager = context.getPackageManager();
            // If the app has no meta-data, metaData is null and the getString call throws. The
            // catch below absorbs that and the flag stays false.
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            String mark = appInfo.metaData.getString("danjuan_virtual_machine_mark");
            if (mark != null && mark.equals("com.bd.ad.v.game.center")) {
                inDanjuan = true;
            }
            DebugLog.logInfo("DAN_JUAN", "is running in danjuan virtual = " + inDanjuan);
        } catch (Throwable e) {
        }
    }

    public static boolean isInDanjuan() {
        return inDanjuan;
    }

    /**
     * Logs an event only when the flag is set, the SDK config exists and its app name is
     * non-empty. The name is sent under "danjuan_request".
     */
    public static void reportDanjuanRequest() {
        if (!inDanjuan) {
            return;
        }
        if (GameSdkInitializer.getInstance().getConfig() == null) {
            return;
        }
        String gameName = GameSdkInitializer.getInstance().getConfig().getAd_appName();
        if (!TextUtils.isEmpty(gameName)) {
            Map<String, String> map = new HashMap<>();
            map.put("danjuan_request", gameName);
            EventLogger.logEventMap("ohayoo_sdk_danjuan", map);
        }
    }
}
