package com.bytedance.msdk.api.fullVideo;

/** Stand-in for the mediation SDK's full-screen video show listener (outside code). */
public interface TTFullVideoAdListener {
    void onFullVideoAdShow();

    void onFullVideoAdClick();

    void onFullVideoAdClosed();

    void onVideoComplete();

    void onVideoError();

    void onSkippedVideo();
}
