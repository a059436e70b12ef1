package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.network.impl.FeedbackServiceImpl;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.adapter.AdManagerImpl;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.bridge.MediationAdServiceImpl;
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

    // sign-in
    /**
     * Opens the login screen; the signed-in user (saved by the SDK) or the failure reaches the
     * callback.
     */
    public static void login(Activity activity, LGLoginCallback callback) {
        GameSdk.getInstance().login(activity, callback);
    }

    // feedback

    /** Opens the feedback dialog over the activity; the callback says whether it opened. */
    public static void openFeedback(Activity activity, LGUserFeedbackCallback callback) {
        OperationDispatch.DispatchActions.openFeedback(activity, callback);
    }

    /** Unread customer-service replies to the user's feedback (for a red dot). */
    public static void getFeedbackStatus(LGSimpleHttpRequestCallback<LGFeedbackStatus> callback) {
        new FeedbackServiceImpl().getUnreadStatus(callback);
    }

    // account

    /** Opens the account switch; the new user (or why there is none) reaches the callback. */
    public static void switchAccount(Activity activity, LGLoginCallback callback) {
        GameSdk.getInstance().switchAccount(activity, callback);
    }

    /** Binds the guest account to a phone or open-platform account; the bound user reaches the callback. */
    public static void bindVisitor(Activity activity, LGLoginCallback callback) {
        GameSdk.getInstance().bindVisitor(activity, callback);
    }

    /** Shows the server's announcements, if there are any. */
    public static void showAnnouncements(Activity activity) {
        GameSdk.getInstance().showAnnouncements(activity);
    }

    // real name and anti-addiction
    /** Anti-addiction news for the game: -5005 minutes left, -5001/-5004 time up, -5002 22:00. */
    public static void setAntiAddictionGlobalCallback(LGAntiAddictionGlobalCallback callback) {
        RealNameManager.getInstance().setAntiAddictionCallback(callback);
    }

    /** Opens the real-name form (or the login-or-verify chooser); its result reaches the callback. */
    public static void realNameAuth(Activity activity, LGRealNameAuthCallback callback) {
        RealNameManager.getInstance().realNameAuth(activity, callback);
    }

    /** Whether this device is verified and adult, asked of the server. */
    public static void getRealNameResult(LGRealNameAuthCallback callback) {
        RealNameManager.getInstance().getRealNameResult(callback);
    }

    // ads
    public static LGAdManager getAdManager() {
        return AdManagerImpl.getInstance();
    }

    public static LGMediationAdService getMediationAdService() {
        return MediationAdServiceImpl.getInstance();
    }

    // push
    /**
     * Starts push; call it from the game's Application.onCreate, in every process.
     */
    public static void initPush(Application app) {
        PushManager.getInstance().init(app);
    }

    public static IPushService getPushService() {
        return PushManager.getInstance();
    }

    // screen recording
    /**
     * Screen recording and sharing the video.
     */
    public static ShareController getShareController() {
        return ShareController.getInstance();
    }
}
