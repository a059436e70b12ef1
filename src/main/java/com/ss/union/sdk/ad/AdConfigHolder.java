/*
 * Keeps one process-wide holder, created on the first getInstance call under double-checked
 * locking; setConfig stores the ad SDK config in it, and the last call wins.
 */
package com.ss.union.sdk.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;

/**
 * Keeps the ad SDK's init settings that the SDK's init built.
 */
public class AdConfigHolder {
    /**
     * volatile, so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile AdConfigHolder instance;
    private TTAdConfig config;

    public static AdConfigHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AdConfigHolder.class) {
                if (instance == null) {
                    instance = new AdConfigHolder();
                }
            }
        }
        return instance;
    }

    public void setConfig(TTAdConfig config) {
        this.config = config;
    }
}
