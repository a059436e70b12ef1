package com.ss.union.sdk.ad_mediation.dto;

/** A reward video ad request: who is rewarded, with what. */
public class LGMediationAdRewardVideoAdDTO extends UnifyBaseConfigAdDTO {
    public String userID;
    public String rewardName;
    public int rewardAmount;
    public String mediaExtra;
}
