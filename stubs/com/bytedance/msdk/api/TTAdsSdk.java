package com.bytedance.msdk.api;

import android.content.Context;

/**
 * Stand-in for the mediation SDK's entry point (outside code): init, and the settings the SDK runs
 * with (updated in place by the personalised-ads switch).
 */
public class TTAdsSdk {
    private static TTAdConfig config;

    public static void initialize(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void updatePangleConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getConfig() {
        return config;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
