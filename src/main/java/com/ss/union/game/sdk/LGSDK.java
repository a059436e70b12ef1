package com.ss.union.game.sdk;

import android.content.Context;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.adapter.AdManagerImpl;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.bridge.MediationAdServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game calls.
 */
public class LGSDK {
    private static volatile boolean initSuccess;
    private static final List<LGSdkInitCallback> initCallbacks = new ArrayList<>();

    /**
     * Starts the SDK: privacy consent, permissions, then the SDK itself. Call it from the
     * Application or the first Activity, on the main thread.
     */
    public static void init(Context context, LGConfig config) {
        GameSdkInitializer.init(context, config);
    }

    public static boolean isSdkInitSuccess() {
        return initSuccess;
    }

    /**
     * The callback runs once init has succeeded, at once when it already has.
     */
    public static void addSdkInitCallback(LGSdkInitCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (initCallbacks) {
            if (!initSuccess) {
                initCallbacks.add(callback);
                return;
            }
        }
        callback.onInitSuccess();
    }

    static void onInitSuccess() {
        List<LGSdkInitCallback> callbacks;
        synchronized (initCallbacks) {
            initSuccess = true;
            callbacks = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
        }
        for (LGSdkInitCallback callback : callbacks) {
            callback.onInitSuccess();
        }
    }

    // issue 10: ads
    public static LGAdManager getAdManager() {
        return AdManagerImpl.getInstance();
    }

    public static LGMediationAdService getMediationAdService() {
        return MediationAdServiceImpl.getInstance();
    }
}
