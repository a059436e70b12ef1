package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;

/**
 * Stand-in for the mediation SDK's full-screen video ad (outside code): a load answers on the SDK's
 * own thread (loaded, then cached), or fails when the SDK is not initialised; a show plays the video
 * through on that thread (show, complete, closed) and uses the ad up.
 */
public class TTFullVideoAd {
    private volatile boolean ready;

    public TTFullVideoAd(Activity activity, String codeId) {
    }

    public void loadFullAd(AdSlot slot, final TTFullVideoAdLoadCallback callback) {
        if (!TTAdsSdk.isInitialized()) {
            callback.onFullVideoLoadFail(new AdError(40000, "TTAdsSdk is not initialised"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFullVideoAdLoad();
                ready = true;
                callback.onFullVideoCached();
            }
        }, "msdk").start();
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }

    public void showFullAd(Activity activity, final TTFullVideoAdListener listener) {
        final boolean play = ready;
        ready = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!play) {
                    listener.onVideoError();
                    return;
                }
                listener.onFullVideoAdShow();
                listener.onVideoComplete();
                listener.onFullVideoAdClosed();
            }
        }, "msdk").start();
    }
}
