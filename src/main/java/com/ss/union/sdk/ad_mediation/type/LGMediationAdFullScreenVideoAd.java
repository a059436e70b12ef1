package com.ss.union.sdk.ad_mediation.type;

import android.app.Activity;

/** A loaded full-screen video ad; its events reach the callback on the UI thread. */
public interface LGMediationAdFullScreenVideoAd {
    void setInteractionCallback(InteractionCallback callback);

    boolean isReady();

    void destroy();

    void showFullScreenVideoAd(Activity activity);

    interface InteractionCallback {
        void onFullVideoAdShow();

        void onFullVideoAdClick();

        void onFullVideoAdClosed();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();
    }
}
