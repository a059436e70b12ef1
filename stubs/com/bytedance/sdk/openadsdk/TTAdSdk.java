package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's entry point (outside code, not rebuilt): init and the one ad manager.
 */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        MANAGER.initialized = true;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
