/*
 * Immutable reward record, built only inside its own package.
 */
package com.bytedance.msdk.api.reward;

/** Stand-in for the mediation SDK's granted reward (outside code). */
public class RewardItem {
    private final boolean verified;
    private final float amount;
    private final String rewardName;

    RewardItem(boolean verified, float amount, String rewardName) {
        this.verified = verified;
        this.amount = amount;
        this.rewardName = rewardName;
    }

    public boolean rewardVerify() {
        return verified;
    }

    public float getAmount() {
        return amount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
