/*
 * Wraps one private SharedPreferences file opened through AppContext's context. Each with call
 * builds a new wrapper over the named file, and every write applies in memory at once and reaches
 * disk later through apply.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.sdk.base.AppContext;

/**
 * One named SharedPreferences file of the app.
 */
public class SpUtils {

    private final SharedPreferences preferences;

    private SpUtils(String name) {
        preferences = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils with(String name) {
        return new SpUtils(name);
    }

    public void clear() {
        // Clears every key of this one file only; other named files are untouched.
        preferences.edit().clear().apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
