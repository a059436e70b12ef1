package com.bytedance.msdk.api.reward;

import com.bytedance.msdk.api.AdError;

/** Stand-in for the mediation SDK's reward video load callback (outside code). */
public interface TTRewardedAdLoadCallback {
    void onRewardVideoAdLoad();

    void onRewardVideoCached();

    void onRewardVideoLoadFail(AdError adError);
}
