/*
 * Keeps frequency configs as one JSON array string in private SharedPreferences; missing or
 * unparsable data reads as null.
 */
package com.bytedance.push.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.push.model.FrequencyConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's local frequency settings, kept as a JSON array in SharedPreferences.
 */
public class LocalFrequencySettings {
    private final SharedPreferences prefs;

    public LocalFrequencySettings(Context context) {
        prefs = context.getSharedPreferences("push_local_frequency", Context.MODE_PRIVATE);
    }

    public List<FrequencyConfig> getFrequencyConfigs() {
        String stored = prefs.getString("frequency_configs", null);
        if (stored == null) {
            return null;
        }
        List<FrequencyConfig> configs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                configs.add(FrequencyConfig.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            return null;
        }
        return configs;
    }

    public void setFrequencyConfigs(List<FrequencyConfig> configs) {
        JSONArray array = new JSONArray();
        try {
            for (FrequencyConfig config : configs) {
                array.put(config.toJson());
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written.
            return;
        }
        prefs.edit().putString("frequency_configs", array.toString()).apply();
    }
}
