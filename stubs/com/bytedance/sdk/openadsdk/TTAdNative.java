/*
 * Nothing is fetched over the network, and the splash load ignores its timeout and never calls
 * onTimeout, which the SDK calls when a splash ad does not arrive in time.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network SDK's ad loader (outside code): each load answers through the given
 * listener at once, with ads built from the slot, or an error when the SDK is not initialised or
 * the slot has no code id.
 */
public class TTAdNative {
    private final Context context;
    private final TTAdManager manager;

    TTAdNative(Context context, TTAdManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    private String error(AdSlot slot) {
        if (!manager.initialized) {
            return "TTAdSdk is not initialised";
        }
        return slot == null || TextUtils.isEmpty(slot.getCodeId()) ? "code id is empty" : null;
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        String error = error(slot);
        if (error != null) {
            listener.onError(40000, error);
            return;
        }
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(new TTNativeExpressAd(context, slot));
        }
        listener.onNativeExpressAdLoad(ads);
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        String error = error(slot);
        if (error != null) {
            listener.onError(40000, error);
            return;
        }
        listener.onSplashAdLoad(new TTSplashAd(context));
    }

    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        String error = error(slot);
        if (error != null) {
            listener.onError(40000, error);
            return;
        }
        List<TTNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(new TTNativeAd(manager, slot, i));
        }
        listener.onNativeAdLoad(ads);
    }
}
