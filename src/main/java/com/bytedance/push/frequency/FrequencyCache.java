/*
 * Keeps an in-memory map from id to FrequencyConfig that is filled from LocalFrequencySettings on
 * first use and written back as a whole on each save. Both public entry points are synchronized on
 * the class and call loadCache first, so reads and writes never see a half-built map.
 */
package com.bytedance.push.frequency;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bytedance.push.model.FrequencyConfig;
import com.bytedance.push.settings.LocalFrequencySettings;
import com.bytedance.push.settings.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FrequencyCache {

    /**
     * Stays null until the first load finishes; from then on it is always non-null, so later calls
     * skip the settings read.
     */
    private static Map<Integer, FrequencyConfig> cache;

    static synchronized FrequencyConfig getFrequency(Context context, int id) {
        loadCache(context);

        if (null == cache) {
            return null;
        }

        // Gives null when no config with this id was loaded or saved.
        return cache.get(id);
    }

    @SuppressLint("CI_UseSparseArrays")
    private static void loadCache(Context context) {
        if (null != cache) {
            return;
        }

        LocalFrequencySettings settings = SettingsManager.obtain(context, LocalFrequencySettings.class);
        List<FrequencyConfig> config = settings.getFrequencyConfigs();
        if (null == config) {
            // A missing list still yields an empty map, so a later save can add entries instead of
            // being dropped by the null check.
            cache = new HashMap<>();
            return;
        }

        Map<Integer, FrequencyConfig> newCache = new HashMap<>();
        for (FrequencyConfig c : config) {
            if (null == c) {
                continue;
            }
            // If two configs share an id, the later one in the list wins.
            newCache.put(c.id, c);
        }

        cache = newCache;
    }

    static synchronized void saveFrequency(Context context, FrequencyConfig config) {
        loadCache(context);

        if (null == config || null == cache) {
            return;
        }

        cache.put(config.id, config);
        LocalFrequencySettings settings = SettingsManager.obtain(context, LocalFrequencySettings.class);
        // Writes back every cached config, not just the changed one, as a fresh list in the map's
        // iteration order.
        settings.setFrequencyConfigs(new ArrayList<>(cache.values()));
    }
}
