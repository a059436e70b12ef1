package com.ss.union.game.sdk;

import android.app.Application;
import android.content.Context;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.push.PushManager;
import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.videoshare.ShareController;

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

    // issue 11
    /**
     * Starts push; call it from the game's Application.onCreate, in every process.
     */
    public static void initPush(Application app) {
        PushManager.getInstance().init(app);
    }

    public static IPushService getPushService() {
        return PushManager.getInstance();
    }

    // issue 13
    /**
     * Screen recording and sharing the video.
     */
    public static ShareController getShareController() {
        return ShareController.getInstance();
    }
}
