/*
 * Builds the ad "data" JSON array with a "personal_ads_type" entry that says whether personalized
 * ads are allowed, merges it into any array from LGConfig, and pushes the result into the ad SDK's
 * config. updatePersonalAds is the entry point; buildAdDataJson produces the string and
 * initPangleSdk applies it.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTAdsSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TTAdHelper {

    void updatePersonalAds(Context context, LGConfig lgConfig, boolean isPersonal) {
        String adData = buildAdDataJson(lgConfig, isPersonal);

        if (TextUtils.isEmpty(adData)) {
            DebugLog.logError("GameTTAdHelper", "data is null...");
            return;
        }
        initPangleSdk(context, adData);
    }

    /**
     * Without config data the result is [{"name":"personal_ads_type","value":"0"}] when isPersonal
     * is true. Otherwise the first entry named "personal_ads_type" is overwritten in place, or a
     * new one is appended; other entries are kept as given.
     */
    private String buildAdDataJson(LGConfig config, boolean isPersonal) {
        if (config == null || TextUtils.isEmpty(config.getAd_data())) {
            JSONArray data = new JSONArray();
            JSONObject ad = new JSONObject();
            putPersonalAdsType(ad, isPersonal);
            data.put(ad);
            return data.toString();
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(config.getAd_data());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject targetObj = null;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                String name = jsonObj.optString("name");
                if ("personal_ads_type".equals(name)) {
                    targetObj = jsonObj;
                    break;
                }
            }
        }

        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }

        if (targetObj == null) {
            JSONObject obj = new JSONObject();
            putPersonalAdsType(obj, isPersonal);
            jsonArray.put(obj);
        } else {
            putPersonalAdsType(targetObj, isPersonal);
        }

        return jsonArray.toString();
    }

    private void putPersonalAdsType(JSONObject json, boolean isPersonal) {
        try {
            json.put("name", "personal_ads_type");
            // Inverted mapping: "0" means personalized ads are on, "1" means off.
            json.put("value", isPersonal ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initPangleSdk(Context context, String adData) {
        // Exceptions from the SDK are logged, not rethrown, so the caller carries on.
        try {
            TTAdConfig.Builder builder = new TTAdConfig.Builder();
            builder.data(adData);
            TTAdsSdk.updatePangleConfig(builder.build());
        } catch (Exception e) {
            DebugLog.logInfo("LightGameLog", "initTTAdSDK() exception:" + Log.getStackTraceString(e));
        }
    }
}
