package com.bytedance.push.settings;

import android.content.Context;

/**
 * Stand-in for the push SDK's settings registry: builds the settings class with the app context.
 */
public class SettingsManager {

    public static <T> T obtain(Context context, Class<T> type) {
        try {
            return type.getConstructor(Context.class).newInstance(context.getApplicationContext());
        } catch (Exception e) {
            throw new IllegalArgumentException("no settings " + type.getName(), e);
        }
    }
}
