/*
 * Declares the ad operations a game calls: loading and showing express and splash ads from the ad
 * SDK, loading a splash ad under a strategy with a tolerated wait, loading native ads for a banner
 * request, and the install prompt on exit. Results come back through the listeners passed in
 * rather than as return values; the exit prompt is the one call that returns something.
 */
package com.ss.union.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;

import java.util.List;

/**
 * The ads a game loads and shows through the SDK; every call answers -204 before the SDK's init succeeded.
 */
public interface LGAdManager {
    void loadNativeExpressAd(Context context, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener);

    void showNativeExpressAd(Activity activity, TTNativeExpressAd expressAd,
                             TTNativeExpressAd.ExpressAdInteractionListener listener,
                             TTAdDislike.DislikeInteractionCallback dislikeCallback);

    void showSplashAd(Activity activity, TTSplashAd splashAd, TTSplashAd.AdInteractionListener listener);

    /**
     * tolerateTime is passed beside the slot; instead of a loaded splash ad, the listener can
     * receive triggerSplashStrategy with a code and a reason.
     */
    void loadStrategySplashAd(Context context, AdSlot adSlot, int tolerateTime, LGStrategySplashAdListener listener);

    void loadNativeAd(LGNativeBannerAdDTO bannerAdDTO, NativeAdListener listener);

    boolean tryShowInstallDialogWhenExit(Context context, LGExitInstallCallback exitCallback);

    /**
     * Receives either an error code and message or the list of loaded native ads.
     */
    interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<LGNativeAd> ads);
    }
}
