/*
 * Resolves the game's app identifiers from an encrypted JSON string and keeps them in a singleton.
 * The string is read from the "game_applog_stats" preferences under "appID", or taken from the
 * caller when that entry is empty. It is then decrypted and parsed into the public id fields. The
 * plain "appID" value is written back under "local_appID". The instance is reused only after a
 * parse has succeeded, so a failed parse makes the next getInstance call build it again.
 */
package com.ss.union.sdk.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdManager {
    private static AppIdManager sInstance;

    private SharedPreferences prefs;

    /**
     * Set only at the end of a successful parse; while false, getInstance replaces sInstance with
     * a fresh object on every call.
     */
    private boolean initialized;

    private String localAppIdValue;

    public String dyAppId;

    public String adAppId;

    public String apAppId;

    public String ttAppId;

    public String appId;

    public String douyinAppId;

    private AppIdManager(Context context) {
        prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
    }

    /**
     * On JSONException the returned instance has all id fields still null, because the JSONObject
     * constructor throws before any of them is assigned.
     */
    public static AppIdManager getInstance(Context context, String localAppId) {
        if (sInstance != null && sInstance.initialized) {
            return sInstance;
        }
        sInstance = new AppIdManager(context);
        try {
            // 读取保存的appID，为空时使用传入的值，解密后为json格式，包括 dyAppId, adAppId, apAppId, ttAppId, appId 等
            sInstance.localAppIdValue = sInstance.prefs.getString("appID", "");
            if (StringUtils.isEmpty(sInstance.localAppIdValue)) {
                sInstance.localAppIdValue = localAppId;
            }
            String appIdJson = CryptoUtils.decrypt(sInstance.localAppIdValue);
            DebugLog.logInfo("LightGameLog", "local appId json：" + appIdJson);
            JSONObject appIdObj = new JSONObject(appIdJson);
            // optString yields an empty string, not null, for a missing key, so absent ids read as
            // "".
            sInstance.dyAppId = appIdObj.optString("dy_appID");
            sInstance.adAppId = appIdObj.optString("ad_appID");
            sInstance.apAppId = appIdObj.optString("ap_appID");
            sInstance.ttAppId = appIdObj.optString("tt_appID");
            sInstance.appId = appIdObj.optString("appID");
            sInstance.douyinAppId = appIdObj.optString("douyin_platform_app_id");

            // Only a non-empty appId is cached, so an earlier stored local_appID is not
            // overwritten with blank.
            if(!TextUtils.isEmpty(sInstance.appId)) {
                sInstance.prefs.edit().putString("local_appID", sInstance.appId).apply();
            }

            sInstance.initialized = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sInstance;
    }
}
