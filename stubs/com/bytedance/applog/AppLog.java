package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the outside app-log (analytics) SDK: init gives this install a device id and an
 * install id, kept in the app's preferences; events are only logged.
 */
public class AppLog {
    private static String did;
    private static String iid;

    public static synchronized void init(Context context, String appId, String channel, boolean enablePlay) {
        SharedPreferences prefs = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        did = prefs.getString("did", null);
        if (did == null) {
            did = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            iid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            prefs.edit().putString("did", did).putString("iid", iid).apply();
        }
        iid = prefs.getString("iid", iid);
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", event + " " + params);
    }
}
