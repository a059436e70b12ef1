package com.ss.union.sdk.ad_mediation.type;

import android.app.Activity;

/** A loaded reward video ad; its events, the reward among them, reach the callback on the UI thread. */
public interface LGMediationAdRewardVideoAd {
    void setInteractionCallback(InteractionCallback callback);

    boolean isReady();

    void destroy();

    void showRewardVideoAd(Activity activity);

    interface InteractionCallback {
        void onRewardedAdShow();

        void onRewardClick();

        void onRewardedAdClosed();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, float rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
