package com.ss.union.sdk.ad.dto;

/** A reward video ad request: who is rewarded, with what. */
public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {
    public String userID;
    public String rewardName;
    public int rewardAmount;
    public String extra;

    public LGRewardVideoAdDTO() {
        type = Type.TYPE_REWARD_VIDEO;
    }
}
