/*
 * Adapts a mediation rewarded video ad to LGMediationAdRewardVideoAd. A caller sets an
 * InteractionCallback, then calls showRewardVideoAd, which moves to the main thread if needed and
 * shows the ad. Each ad event, including reward verification, is forwarded to the callback on the
 * UI thread. Show, show-callback, close and video-error events are logged, and isReady and destroy
 * forward straight to the wrapped ad.
 */
package com.ss.union.sdk.ad_mediation.bridge;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.debug.DebugLog;

import java.util.Objects;

/**
 * 网盟激励视频广告
 */
public class RewardVideoAdWrapper implements LGMediationAdRewardVideoAd {

    private TTRewardAd rewardAd;

    /**
     * The listener reads this field when an event fires, so replacing it after show redirects
     * later events.
     */
    private InteractionCallback callback;

    RewardVideoAdWrapper(TTRewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isReady() {
        return this.rewardAd.isReady();
    }

    @Override
    public void destroy() {
        this.rewardAd.destroy();
    }

    @Override
    @MainThread
    public void showRewardVideoAd(final Activity activity) {
        DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        // This check runs before the thread hop, so a missing callback throws NullPointerException
        // to the caller right away.
        Objects.requireNonNull(callback, "must set InteractionCallback before showRewardVideoAd");
        // Off the main thread, the method reposts itself to the UI thread and returns; only the
        // rerun reaches showRewardAd and the ad_show log, so each request is shown and logged
        // once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRewardVideoAd(activity);
                }
            });
            return;
        }
        // The ad_show event with status -1 is logged once showRewardAd returns, whether or not the
        // ad later reports being shown.
        rewardAd.showRewardAd(activity, new TTRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                // The ad_show_callback log with status 1 is written on the reporting thread,
                // alongside the posted callback.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRewardedAdShow();
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_show_callback", null, "union_reward", 1);
            }

            @Override
            public void onRewardClick() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRewardClick();
                    }
                });
            }

            @Override
            public void onRewardedAdClosed() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRewardedAdClosed();
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_close", null, "union_reward",-1);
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

            // A video error is logged as ad_show_callback with status 0, the failure counterpart
            // of the status 1 written in onRewardedAdShow.
            @Override
            public void onVideoError() {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVideoError();
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_show_callback", null, "union_reward", 0);
            }

            @Override
            public void onRewardVerify(final RewardItem item) {
                // item is final so the posted Runnable can read it; the RewardItem is unpacked
                // into the verify flag, amount and name, so the callback receives plain values
                // instead of the SDK type.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRewardVerify(item.rewardVerify(), item.getAmount(), item.getRewardName());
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
        EventLogger.logAdEvent("ad_show", null, "union_reward",-1);
    }

}
