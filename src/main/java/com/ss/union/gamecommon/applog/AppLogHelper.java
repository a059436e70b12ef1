package com.ss.union.gamecommon.applog;

import android.content.Context;

import com.bytedance.applog.AppLog;

/**
 * Starts the app-log SDK, which gives the device id.
 */
public class AppLogHelper {
    public static void init(Context context, String appId, String channel, boolean enablePlay) {
        AppLog.init(context.getApplicationContext(), appId, channel, enablePlay);
    }
}
