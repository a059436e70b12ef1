/*
 * Device real-name state; RealNameManager stores it in LocalConfigStore as this JSON.
 */
package com.ss.union.sdk.realname.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备的实名状态
 */
public class RealNameState {
    public String did;
    public boolean identified;
    public boolean adult;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            json.put("identified", identified);
            json.put("adult", adult);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Missing keys give did null and false flags, the same as a new object.
     */
    public static RealNameState fromJson(JSONObject json) {
        RealNameState state = new RealNameState();
        state.did = json.optString("did", null);
        state.identified = json.optBoolean("identified");
        state.adult = json.optBoolean("adult");
        return state;
    }
}
