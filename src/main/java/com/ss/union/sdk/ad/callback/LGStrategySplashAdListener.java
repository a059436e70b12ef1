package com.ss.union.sdk.ad.callback;

import com.bytedance.sdk.openadsdk.TTAdNative;

/** A splash ad listener that is also told when the splash strategy holds the ad back (code and reason). */
public interface LGStrategySplashAdListener extends TTAdNative.SplashAdListener {
    void triggerSplashStrategy(int code, String message);
}
