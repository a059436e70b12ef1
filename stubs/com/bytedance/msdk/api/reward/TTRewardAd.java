package com.bytedance.msdk.api.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;

/**
 * Stand-in for the mediation SDK's reward video ad (outside code): a load answers on the SDK's own
 * thread (loaded, then cached), or fails when the SDK is not initialised; a show plays the video
 * through on that thread (show, complete, the slot's reward verified, closed) and uses the ad up.
 */
public class TTRewardAd {
    private volatile boolean ready;
    private AdSlot slot;

    public TTRewardAd(Activity activity, String codeId) {
    }

    public void loadRewardAd(AdSlot adSlot, final TTRewardedAdLoadCallback callback) {
        if (!TTAdsSdk.isInitialized()) {
            callback.onRewardVideoLoadFail(new AdError(40000, "TTAdsSdk is not initialised"));
            return;
        }
        slot = adSlot;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onRewardVideoAdLoad();
                ready = true;
                callback.onRewardVideoCached();
            }
        }, "msdk").start();
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        final boolean play = ready;
        ready = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!play) {
                    listener.onVideoError();
                    return;
                }
                listener.onRewardedAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(new RewardItem(true, slot.getRewardAmount(), slot.getRewardName()));
                listener.onRewardedAdClosed();
            }
        }, "msdk").start();
    }
}
