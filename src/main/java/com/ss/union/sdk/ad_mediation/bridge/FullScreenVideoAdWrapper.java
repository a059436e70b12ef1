/*
 * Adapts a mediation full-screen video ad to the LGMediationAdFullScreenVideoAd interface. The
 * caller must set an InteractionCallback before calling showFullScreenVideoAd. Showing moves to
 * the main thread if needed and starts the ad with a listener that reposts every ad event to the
 * UI thread for the callback. It also records show, show-callback and close events, while isReady
 * and destroy pass straight through to the wrapped ad.
 */
package com.ss.union.sdk.ad_mediation.bridge;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdFullScreenVideoAd;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.debug.DebugLog;

import java.util.Objects;

/**
 * 全屏视频广告
 */
public class FullScreenVideoAdWrapper implements LGMediationAdFullScreenVideoAd {
    private TTFullVideoAd fullVideoAd;

    /**
     * The listener reads this field when an event fires, not when show is called, so replacing it
     * after show changes which callback later events reach.
     */
    private LGMediationAdFullScreenVideoAd.InteractionCallback callback;

    FullScreenVideoAdWrapper(TTFullVideoAd fullVideoAd) {
        this.fullVideoAd = fullVideoAd;
    }

    @Override
    public void setInteractionCallback(LGMediationAdFullScreenVideoAd.InteractionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isReady() {
        return this.fullVideoAd.isReady();
    }

    @Override
    public void destroy() {
        this.fullVideoAd.destroy();
    }

    @Override
    @MainThread
    public void showFullScreenVideoAd(final Activity activity) {
        DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        // This check runs before the thread hop, so a missing callback throws on the caller's
        // thread rather than later on the UI thread.
        Objects.requireNonNull(callback, "must set InteractionCallback before call show");
        // Off the main thread, the method reposts itself to the UI thread and returns; the rerun
        // passes this check and shows the ad, so the ad is started once per request.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFullScreenVideoAd(activity);
                }
            });
            return;
        }
        // The ad_show event with status -1 is logged right after showFullAd returns, so it records
        // each show request whether or not the ad later reports being shown.
        fullVideoAd.showFullAd(activity, new TTFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                // Each event goes through runOnUiThread so the callback runs on the UI thread
                // whichever thread the SDK reports from; the event log is written on the reporting
                // thread.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFullVideoAdShow();
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_show_callback", null, "union_full", 1);
            }

            @Override
            public void onFullVideoAdClick() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFullVideoAdClick();
                    }
                });
            }

            @Override
            public void onFullVideoAdClosed() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFullVideoAdClosed();
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_close", null, "union_full",-1);
            }

            @Override
            public void onVideoComplete() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideoComplete();
                    }
                });
            }

            @Override
            public void onVideoError() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideoError();
                    }
                });
            }

            @Override
            public void onSkippedVideo() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSkippedVideo();
                    }
                });
            }
        });
        // 记录事件
        EventLogger.logAdEvent("ad_show", null, "union_full",-1);
    }
}
