/*
 * Anti-addiction values, cached as JSON so that the device countdown survives between runs.
 */
package com.ss.union.sdk.realname.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷信息缓存：剩余游戏时间（分钟，-1 表示未知）、节假日、是否开启防沉迷
 */
public class AntiAddiInfo {
    public int remainingTime = -1;
    public boolean canPlayIn22To8;
    public String userId;
    public boolean antiEnabled = true;

    public boolean isAntiEnabled() {
        return antiEnabled;
    }

    public boolean isAntiAddictionEnabled() {
        return antiEnabled;
    }

    /**
     * org.json's put drops a key whose value is null, so a null userId is simply absent from the
     * JSON.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("remaining_time", remainingTime);
            json.put("can_play_in_22_to_8", canPlayIn22To8);
            json.put("user_id", userId);
            json.put("anti_enabled", antiEnabled);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Missing keys fall back to the field defaults (-1, false, null, true), so toJson and fromJson
     * round-trip.
     */
    public static AntiAddiInfo fromJson(JSONObject json) {
        AntiAddiInfo info = new AntiAddiInfo();
        info.remainingTime = json.optInt("remaining_time", -1);
        info.canPlayIn22To8 = json.optBoolean("can_play_in_22_to_8");
        info.userId = json.optString("user_id", null);
        info.antiEnabled = json.optBoolean("anti_enabled", true);
        return info;
    }
}
