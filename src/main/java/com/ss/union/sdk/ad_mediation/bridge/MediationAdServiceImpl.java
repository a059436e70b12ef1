/*
 * Loads full-screen and rewarded video ads through the mediation SDK from one shared service
 * instance. Each load stops with error -204 until LGSDK reports a successful init. Otherwise it
 * builds an AdSlot from the DTO, creates the SDK ad object for the DTO's code ID and starts
 * loading. A load callback posts each outcome to the main thread through its own Handler. Events
 * are logged around each step: init_code_id first, ad_load right after loading starts, and
 * ad_load_callback with 1 on success or 0 on failure.
 */
package com.ss.union.sdk.ad_mediation.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdFullScreenVideoAdDTO;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.ad_mediation.slot.AdSlotBuilder;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.sdk.debug.DebugLog;

public class MediationAdServiceImpl implements LGMediationAdService {

    private static MediationAdServiceImpl instance;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static MediationAdServiceImpl getInstance() {
        if (instance == null) {
            synchronized (MediationAdServiceImpl.class) {
                if (instance == null) {
                    instance = new MediationAdServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadFullScreenVideoAd(Activity activity, LGMediationAdFullScreenVideoAdDTO dto,final LGMediationAdService.MediationFullScreenVideoAdListener listener) {
        // A null listener is tolerated only for this init failure; once loading starts every
        // outcome goes to listener directly, so it must be non-null from here on.
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onError(-204, "SDK还未初始化完成");
            }
            return;
        }
        // 构建参数对象
        AdSlot adSlot = AdSlotBuilder.buildFullScreenSlot(dto);
        // dto must be non-null because its codeID field is read directly.
        final String codeId = dto.codeID;

        // 记录事件
        EventLogger.logAdEvent("init_code_id", codeId, "union_full",-1);


        final TTFullVideoAd fullVideoAd = new TTFullVideoAd(activity, codeId);
        // 加载
        fullVideoAd.loadFullAd(adSlot, new TTFullVideoAdLoadCallback() {

            // Each load callback owns a Handler on the main looper, so listener methods run on the
            // main thread whatever thread the SDK calls back on.
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onFullVideoAdLoad() {
                DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() AdLoaded");
                // 记录事件
                EventLogger.logAdEvent("ad_load_callback", codeId, "union_full",1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load and cached callbacks each wrap the same TTFullVideoAd in a new
                        // FullScreenVideoAdWrapper. The listener therefore gets two distinct
                        // objects, and an InteractionCallback set on one is not seen by the other.
                        listener.onFullVideoAdLoad(new FullScreenVideoAdWrapper(fullVideoAd));
                    }
                });
            }

            @Override
            public void onFullVideoCached() {
                DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() Cached");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullVideoCached(new FullScreenVideoAdWrapper(fullVideoAd));
                    }
                });
            }

            @Override
            public void onFullVideoLoadFail(final AdError adError) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adError is final so the posted Runnable can read its code and message
                        // later; the failure log below is written on the calling thread without
                        // waiting for the listener.
                        listener.onError(adError.code, adError.message);
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_load_callback", codeId, "union_full",0);
            }

        });
        // 记录事件
        EventLogger.logAdEvent("ad_load", codeId, "union_full",-1);
    }

    @Override
    public void loadRewardVideoAd(Activity activity, final LGMediationAdRewardVideoAdDTO dto,@NonNull final LGMediationAdService.MediationRewardVideoAdListener listener) {
        // Unlike the full-screen path, listener is called here with no null check, matching its
        // @NonNull declaration.
        if (!LGSDK.isSdkInitSuccess()) {
            listener.onError(-204, "SDK还未初始化完成");
            return;
        }
        // 构建参数对象
        AdSlot adSlot = AdSlotBuilder.buildRewardSlot(dto);
        // dto must be non-null because its codeID field is read directly.
        final String codeId = dto.codeID;

        // 记录事件
        EventLogger.logAdEvent("init_code_id", codeId, "union_reward",-1);

        final TTRewardAd rewardAd = new TTRewardAd(activity, codeId);
        // One wrapper is created before loading and passed to both the load and cached callbacks,
        // so the listener gets the same object twice and a callback set after load is kept.
        final LGMediationAdRewardVideoAd rewardVideoAd = new RewardVideoAdWrapper(rewardAd);
        // 加载
        rewardAd.loadRewardAd(adSlot, new TTRewardedAdLoadCallback() {

            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onRewardVideoAdLoad() {
                DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() AdLoaded");
                // 记录事件
                EventLogger.logAdEvent("ad_load_callback", codeId, "union_reward",1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 网络完毕 准备回调");
                        listener.onRewardVideoAdLoad(rewardVideoAd);
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() Cached");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logInfoWithPrefix("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 缓存完毕 准备回调");
                        listener.onRewardVideoCached(rewardVideoAd);
                    }
                });
            }

            @Override
            public void onRewardVideoLoadFail(final AdError adError) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(adError.code, adError.message);
                    }
                });
                // 记录事件
                EventLogger.logAdEvent("ad_load_callback", codeId, "union_reward",0);
            }
        });
        // 记录事件
        EventLogger.logAdEvent("ad_load", codeId, "union_reward",-1);
    }

}
