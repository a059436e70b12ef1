/*
 * Turns full-screen and rewarded video ad configuration objects into mediation AdSlot requests.
 * Both builders reject a null DTO, a null context or an empty codeID with
 * IllegalArgumentException. They then copy deep-link support, orientation, expected image size and
 * style type, add video options only when present, log the code ID and size, and build the slot.
 * The reward builder also copies user and reward fields.
 */
package com.ss.union.sdk.ad_mediation.slot;

import android.text.TextUtils;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTVideoOption;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdFullScreenVideoAdDTO;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.debug.DebugLog;

public class AdSlotBuilder {
    /**
     * expectedImageSize and type must also be non-null, since both are dereferenced without a
     * check and would throw NullPointerException rather than IllegalArgumentException.
     */
    public static AdSlot buildFullScreenSlot(LGMediationAdFullScreenVideoAdDTO fullScreenVideoAdConfigDTO) {
        if (fullScreenVideoAdConfigDTO == null)
            throw new IllegalArgumentException("UnifyBaseConfigAdDTO can't be null, please init it");

        if (fullScreenVideoAdConfigDTO.context == null)
            throw new IllegalArgumentException("UnifyBaseConfigAdDTO.context can't be null, please init it");

        if (TextUtils.isEmpty(fullScreenVideoAdConfigDTO.codeID))
            throw new IllegalArgumentException("UnifyBaseConfigAdDTO.codeID can't be empty");

        // Orientation collapses to two values: 2 passes through, and every other value, for
        // example 0 or 3, becomes 1.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(fullScreenVideoAdConfigDTO.supDeepLink)
                .setOrientation(fullScreenVideoAdConfigDTO.videoPlayOrientation != 2 ? 1 : 2)
                .setImageAdSize(fullScreenVideoAdConfigDTO.expectedImageSize.width, fullScreenVideoAdConfigDTO.expectedImageSize.height);
        builder.setAdStyleType(fullScreenVideoAdConfigDTO.type.getType());
        // Without videoOption the slot keeps AdSlot.Builder's own video settings; with it, only
        // the extra option, app volume and mute flag are carried over.
        if (fullScreenVideoAdConfigDTO.videoOption != null) {
            TTVideoOption ttVideoOption = new TTVideoOption.Builder().setGDTExtraOption(fullScreenVideoAdConfigDTO.videoOption.getGDTExtraOption())
                    .setAdmobAppVolume(fullScreenVideoAdConfigDTO.videoOption.getAdMobAppVolume())
                    .setMuted(fullScreenVideoAdConfigDTO.videoOption.isMuted())
                    .build();
            builder.setTTVideoOption(ttVideoOption);
        }

        // Logged before build(), so the line appears even if build() later throws.
        DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "codeID:" + fullScreenVideoAdConfigDTO.codeID + ",height:" + fullScreenVideoAdConfigDTO.expectedImageSize.height + ",width:" + fullScreenVideoAdConfigDTO.expectedImageSize.width);

        return builder.build();
    }

    /**
     * Same checks and base fields as buildFullScreenSlot, plus the reward-specific fields, which
     * are passed through without checks.
     */
    public static AdSlot buildRewardSlot(LGMediationAdRewardVideoAdDTO rewardVideoAdConfigDTO) {
        if (rewardVideoAdConfigDTO == null)
            throw new IllegalArgumentException("UnifyBaseConfigAdDTO can't be null, please init it");

        if (rewardVideoAdConfigDTO.context == null)
            throw new IllegalArgumentException("UnifyBaseConfigAdDTO.context can't be null, please init it");

        if (TextUtils.isEmpty(rewardVideoAdConfigDTO.codeID))
            throw new IllegalArgumentException("UnifyBaseConfigAdDTO.codeID can't be empty");

        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(rewardVideoAdConfigDTO.supDeepLink)
                .setOrientation(rewardVideoAdConfigDTO.videoPlayOrientation != 2 ? 1 : 2)
                .setImageAdSize(rewardVideoAdConfigDTO.expectedImageSize.width, rewardVideoAdConfigDTO.expectedImageSize.height);
        builder.setAdStyleType(rewardVideoAdConfigDTO.type.getType());
        // userID, rewardName, rewardAmount and mediaExtra are copied as is; none is validated, so
        // null or zero values reach the slot unchanged.
        builder.setUserID(rewardVideoAdConfigDTO.userID);
        builder.setRewardName(rewardVideoAdConfigDTO.rewardName);
        builder.setRewardAmount(rewardVideoAdConfigDTO.rewardAmount);
        builder.setMediaExtra(rewardVideoAdConfigDTO.mediaExtra);
        if (rewardVideoAdConfigDTO.videoOption != null) {

            TTVideoOption ttVideoOption = new TTVideoOption.Builder().setGDTExtraOption(rewardVideoAdConfigDTO.videoOption.getGDTExtraOption())
                    .setAdmobAppVolume(rewardVideoAdConfigDTO.videoOption.getAdMobAppVolume())
                    .setMuted(rewardVideoAdConfigDTO.videoOption.isMuted())
                    .build();
            builder.setTTVideoOption(ttVideoOption);
        }
        DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "codeID:" + rewardVideoAdConfigDTO.codeID + ",height:" + rewardVideoAdConfigDTO.expectedImageSize.height + ",width:" + rewardVideoAdConfigDTO.expectedImageSize.width);

        return builder.build();
    }
}
