package com.bytedance.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK's frequency setting of one push kind, identified by id.
 */
public class FrequencyConfig {
    public int id;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id);
    }

    public static FrequencyConfig fromJson(JSONObject json) {
        FrequencyConfig config = new FrequencyConfig();
        config.id = json.optInt("id");
        return config;
    }
}
