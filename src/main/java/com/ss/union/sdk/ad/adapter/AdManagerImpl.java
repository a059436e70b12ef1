/*
 * Adapts the ad manager interface to the TTAdSdk ad manager. Each public method first checks
 * LGSDK.isSdkInitSuccess(); when that fails it tells the caller's listener (error -204, a render
 * failure, or a time-over for splash) and returns without touching the SDK. Loads create a new
 * TTAdNative from the application context and relay its callbacks, turning a null error message
 * into an empty string. Show methods post to the main looper and attach the ad view to the
 * activity's content frame (express ads) or to its WindowManager (splash), then remove it on
 * dislike, click, skip or time-over. Splash loading goes through a strategy step that reads the
 * locally stored splash config and its per-group counters, then either loads now or reports a
 * strategy code instead.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton with no per-instance state; every method only delegates to the SDK and
 * the local config store.
 */
public class AdManagerImpl implements LGAdManager {
    private static AdManagerImpl instance;

    /**
     * Lazily creates the single instance. The second null test inside the lock stops two threads
     * that both passed the first test from each creating an instance.
     */
    public static AdManagerImpl getInstance() {
        if (instance == null) {
            synchronized (AdManagerImpl.class) {
                if (instance == null) {
                    instance = new AdManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Loads express (template-rendered) ads for the given slot and hands the SDK's list to the
     * listener unchanged. No request is made while the SDK is not initialized.
     */
    @Override
    public void loadNativeExpressAd(@NonNull Context context, AdSlot adSlot,
                                    @NonNull final TTAdNative.NativeExpressAdListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }
        Context appContext = context.getApplicationContext();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(appContext);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String msg = message == null ? "" : message;
                listener.onError(code, msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                listener.onNativeExpressAdLoad(list);
            }
        });
    }

    /**
     * Renders expressAd on the main thread and, once rendering succeeds, adds the rendered view to
     * the activity's content frame. The interaction listener may be null. The dislike callback is
     * called without a null check, so it must be supplied.
     */
    @Override
    public void showNativeExpressAd(@NonNull final Activity activity,
                                    final TTNativeExpressAd expressAd,
                                    final TTNativeExpressAd.ExpressAdInteractionListener listener,
                                    final TTAdDislike.DislikeInteractionCallback dislikeCallback) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onRenderFail(null, "SDK还未初始化完成", -204);
            }
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the anonymous callbacks share the rendered view.
                // onRenderSuccess fills it and the dislike callbacks read it to remove that view.
                // It stays null until rendering succeeds, so a dislike before then removes
                // nothing.
                final View[] result = new View[1];
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) {
                            listener.onAdClicked(view, type);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (listener != null) {
                            listener.onAdShow(view, type);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        if (listener != null) {
                            listener.onRenderFail(view, message, code);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (listener != null) {
                            listener.onRenderSuccess(view, width, height);
                        }
                        result[0] = view;
                        // The width and height come from the render callback and go through
                        // UIUtils.dip2Px. With FrameLayout.LayoutParams and no gravity set, the
                        // view sits at the top-left of the content frame, over the activity's own
                        // layout.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                UIUtils.dip2Px(activity, width), UIUtils.dip2Px(activity, height));
                        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
                        if (contentView != null) {
                            contentView.addView(view, params);
                        }
                    }
                });
                // Both a chosen dislike reason and a cancel forward the event first and then
                // remove the rendered view. onRefuse does nothing, so the ad stays on screen.
                expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        dislikeCallback.onSelected(position, value);
                        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
                        if (contentView != null && result[0] != null) {
                            contentView.removeView(result[0]);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dislikeCallback.onCancel();
                        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
                        if (contentView != null && result[0] != null) {
                            contentView.removeView(result[0]);
                        }
                    }

                    @Override
                    public void onRefuse() {

                    }
                });
                // render() is called only after both listeners are set, so every render callback
                // reaches the wrappers above.
                expressAd.render();
            }
        });

    }


    /**
     * Loads a splash ad and makes sure the SDK load starts on the main thread. The check uses
     * GameSdk's ad-SDK init flag rather than LGSDK's, and it runs before any thread hop, so -204
     * is reported on the calling thread. tolerateTimeout is passed to the SDK's loadSplashAd as
     * its third argument.
     */
    private void loadSplashAdOnMainThread(@NonNull final Context context,
                                          final AdSlot adSlot,
                                          @NonNull final TTAdNative.SplashAdListener listener, final int tolerateTimeout) {
        if (!GameSdk.getInstance().isAdSdkInit()) {
            Log.e("loadSplashAd", "adSdk is not  init ...");
            listener.onError(-204, "adSdk is not init");
            return;
        }
        // The check compares threads, not loopers. On a worker thread the method returns at once
        // and the load runs later, when the posted runnable reaches the front of the main queue.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadSplashAdOnMainThread(context, adSlot, listener, tolerateTimeout);
                }
            });
            return;
        }
        Context appContext = context.getApplicationContext();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(appContext);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                String msg = message == null ? "" : message;
                listener.onError(code, msg);
            }

            @Override
            public void onTimeout() {
                listener.onTimeout();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                listener.onSplashAdLoad(ttSplashAd);
            }
        }, tolerateTimeout);
    }

    /**
     * Shows a loaded splash ad as a window added through the activity's WindowManager, on the main
     * thread. If the SDK is not initialized, the listener gets onAdTimeOver instead of an error.
     */
    @Override
    public void showSplashAd(@NonNull final Activity activity, @NonNull final TTSplashAd splashAd,
                             @NonNull final TTSplashAd.AdInteractionListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onAdTimeOver();
            }
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //显示开屏广告
                //获取SplashView
                final View splashView = splashAd.getSplashView();
                //获取WindowManager
                final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                //创建布局参数
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // Only FLAG_FULLSCREEN is set. Width and height keep the LayoutParams defaults,
                // which fill the screen as an application-type window.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;

                if (windowManager != null) {
                    windowManager.addView(splashView, layoutParams);

                    // The listener is attached only after the view is in the window, and only when
                    // a WindowManager was obtained. Click, skip and time-over each post the
                    // window's removal before forwarding the event; show is only forwarded.
                    splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            removeSplashView(handler, windowManager, splashView);
                            listener.onAdClicked(view, type);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            listener.onAdShow(view, type);
                        }

                        @Override
                        public void onAdSkip() {
                            removeSplashView(handler, windowManager, splashView);
                            listener.onAdSkip();
                        }

                        @Override
                        public void onAdTimeOver() {
                            removeSplashView(handler, windowManager, splashView);
                            listener.onAdTimeOver();
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry point for strategy-driven splash loading. After the init check it reads the cached
     * splash config and dispatches only when splash ads are enabled and AppLog already has a
     * non-empty device id; otherwise it reports 1005. The listener is passed on to
     * loadSplashAdOnMainThread as a TTAdNative.SplashAdListener, so it receives both the SDK's
     * splash callbacks and the triggerSplashStrategy codes.
     */
    @Override
    public void loadStrategySplashAd(@NonNull Context context,
                                     @NonNull AdSlot adSlot,
                                     int tolerateTime,
                                     @NonNull LGStrategySplashAdListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }

        GameSDKOption.SplashAdConfig splashAdConfig = LocalConfigStore.getInstance().getSplashAdConfig();
        if (splashAdConfig.isShowSplashAd() && !TextUtils.isEmpty(AppLog.getDid())) {
            dispatchSplashStrategy(context, adSlot, tolerateTime, listener, splashAdConfig);
        } else {
            //不投放开屏广告
            listener.onError(1005, ResourceUtils.getInstance().getString("no_show_splash_ad"));
        }
    }


    /**
     * Removal is posted, not done inline, so the view is detached in a later task on the handler's
     * main looper, after the SDK callback that asked for it has returned.
     */
    private void removeSplashView(Handler handler, final WindowManager windowManager, final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(view);
            }
        });
    }

    /**
     * Builds the slot, loads native ads and wraps each TTNativeAd in a NativeAdWrapper.
     * buildAdSlot runs after the init check, so an uninitialized SDK reports -204 rather than
     * throwing on a bad DTO.
     */
    @Override
    public void loadNativeAd(LGNativeBannerAdDTO bannerAdDTO, @NonNull final NativeAdListener listener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }
        AdSlot adSlot = buildAdSlot(bannerAdDTO);
        TTAdNative adNative = TTAdSdk.getAdManager().
                createAdNative(bannerAdDTO.context.getApplicationContext());
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                String msg = message == null ? "" : message;
                listener.onError(code, msg);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadNativeAd() AdLoad");
                List<LGNativeAd> adList = new ArrayList<>();
                // A null list from the SDK reaches the listener as an empty list, never as null.
                if (list != null) {
                    for (TTNativeAd nativeAd : list) {
                        adList.add(new NativeAdWrapper(nativeAd));
                    }
                }
                listener.onNativeAdLoad(adList);
            }
        });
    }

    /**
     * Returns false without asking the SDK while it is not initialized. Otherwise it returns the
     * SDK's answer and relays the exit-install event to exitCallback, which may be null.
     */
    @Override
    public boolean tryShowInstallDialogWhenExit(Context context, final LGExitInstallCallback exitCallback) {
        if (!LGSDK.isSdkInitSuccess()) {
            return false;
        }
        return TTAdSdk.getAdManager().tryShowInstallDialogWhenExit(context, new ExitInstallListener() {
            @Override
            public void onExitInstall() {
                if (exitCallback != null) {
                    exitCallback.onExitInstall();
                }
            }
        });
    }

    /**
     * Checks the DTO and maps its fields onto an AdSlot.Builder. A null DTO, a null context or an
     * empty codeID throws IllegalArgumentException. The banner and reward-video cases cast the
     * DTO, so dto.type must match the DTO's class or a ClassCastException follows.
     */
    private AdSlot buildAdSlot(LGBaseConfigAdDTO dto) {
        if (dto == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }

        if (dto.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }
        if (TextUtils.isEmpty(dto.codeID)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(dto.codeID)
                .setSupportDeepLink(dto.supDeekLink)
                .setOrientation(dto.videoPlayOrientation)
                .setImageAcceptedSize(dto.expectedImageSize.width, dto.expectedImageSize.height);

        // Express ads always get a 500×500 accepted express-view size, whatever expectedImageSize
        // holds.
        if (dto.isExpressAd) {
            builder.setExpressViewAcceptedSize(500.0F, 500.0F);
        }
        switch (dto.type) {
            case TYPE_BANNER:
                LGNativeBannerAdDTO bannerAdDTO = (LGNativeBannerAdDTO) dto;
                builder.setAdCount(bannerAdDTO.requestAdCount);
                builder.setNativeAdType(LGBaseConfigAdDTO.Type.TYPE_BANNER.getType());
                break;
            case TYPE_REWARD_VIDEO:
                LGRewardVideoAdDTO rewardVideoDTO = (LGRewardVideoAdDTO) dto;
                // Reward-video slots need a non-empty userID; reward name, amount and extra are
                // passed through as given.
                if (TextUtils.isEmpty(rewardVideoDTO.userID)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                }
                builder.setUserID(rewardVideoDTO.userID);
                builder.setRewardName(rewardVideoDTO.rewardName);
                builder.setRewardAmount(rewardVideoDTO.rewardAmount);
                builder.setMediaExtra(rewardVideoDTO.extra);
                break;
            default:
                break;
        }
        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "codeID:" + dto.codeID + ",height:" + dto.expectedImageSize.height + ",width:" + dto.expectedImageSize.width);
        return builder.build();
    }

    /**
     * Chooses what to do from the config group. B1 allows one load per calendar day. B2 loads only
     * when the stored interval counter reads zero. B3 always loads. Any other group requests
     * nothing and reports 1001. Codes 1001–1003 go to triggerSplashStrategy, not onError.
     */
    private void dispatchSplashStrategy(@NonNull Context context, @NonNull AdSlot adSlot, int tolerateTime, @NonNull LGStrategySplashAdListener listener,
                                        GameSDKOption.SplashAdConfig config) {
        switch (config.getGroup()) {
            case B1:
                if (TimeUtils.isSameDay(System.currentTimeMillis(), LocalConfigStore.getInstance().getSplashB1LastShowTimeValue())) {
                    listener.triggerSplashStrategy(1002,
                            ResourceUtils.getInstance().getString("splash_ad_b1_group_message"));
                } else {
                    loadSplashAdOnMainThread(context, adSlot, listener, tolerateTime);
                    // The show time is stamped as soon as the load starts, not when it succeeds,
                    // so a failed load still uses up the day.
                    LocalConfigStore.getInstance().updateSplashB1LastShowTime();
                }
                break;
            case B2:
                // The counter is reset only when the stored time is not today. Repeated calls
                // within one day keep consuming the same counter until it reaches zero.
                if (!TimeUtils.isSameDay(System.currentTimeMillis(),
                        LocalConfigStore.getInstance().getSplashB1LastShowTime())) {
                    LocalConfigStore.getInstance().resetSplashB2Interval();
                }
                int remainingDays = LocalConfigStore.getInstance().getSplashB2Interval();
                if (remainingDays == 0) {
                    loadSplashAdOnMainThread(context, adSlot, listener, tolerateTime);
                    // The B2 path stamps the show time with a different store method than B1 does
                    // (setSplashB1LastShowTime). The day check above then reads it back through
                    // getSplashB1LastShowTime.
                    LocalConfigStore.getInstance().setSplashB1LastShowTime();
                    LocalConfigStore.getInstance().consumeSplashB2Interval();
                } else {
                    // The 1003 message shows the value returned by consumeSplashB2Interval, not
                    // the value just read.
                    remainingDays = LocalConfigStore.getInstance().consumeSplashB2Interval();
                    listener.triggerSplashStrategy(1003,
                            String.format(ResourceUtils.getInstance().getString("splash_ad_b2_group_message"), remainingDays));
                }
                break;
            case B3:
                loadSplashAdOnMainThread(context, adSlot, listener, tolerateTime);
                break;
            default:
                listener.triggerSplashStrategy(1001,
                        ResourceUtils.getInstance().getString("splash_ad_a_group_message"));
        }
    }
}
