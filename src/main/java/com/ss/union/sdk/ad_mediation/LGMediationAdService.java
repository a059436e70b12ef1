/*
 * Declares loading of full-screen and reward video ads through the mediation SDK, each from an
 * activity and a request DTO. Each listener gets an error callback, a load callback and a cached
 * callback, and an ad is handed over in both the load and the cached callbacks.
 */
package com.ss.union.sdk.ad_mediation;

import android.app.Activity;

import com.ss.union.sdk.ad_mediation.dto.LGMediationAdFullScreenVideoAdDTO;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdFullScreenVideoAd;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;

/** Video ads through the ad mediation SDK; the listeners are called on the main thread. */
public interface LGMediationAdService {
    void loadFullScreenVideoAd(Activity activity, LGMediationAdFullScreenVideoAdDTO dto,
                               MediationFullScreenVideoAdListener listener);

    void loadRewardVideoAd(Activity activity, LGMediationAdRewardVideoAdDTO dto,
                           MediationRewardVideoAdListener listener);

    /**
     * Receives either onError or the loaded ad; an ad of the same type arrives again in
     * onFullVideoCached once its video is cached.
     */
    interface MediationFullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullVideoAdLoad(LGMediationAdFullScreenVideoAd ad);

        void onFullVideoCached(LGMediationAdFullScreenVideoAd ad);
    }

    interface MediationRewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad);

        void onRewardVideoCached(LGMediationAdRewardVideoAd ad);
    }
}
