package com.ss.union.sdk.ad.callback;

/**
 * Told when the player has used an ad coupon: the game grants the ad's reward.
 */
public interface LGAdVolumeRewardCallBack {
    void onReward();
}
