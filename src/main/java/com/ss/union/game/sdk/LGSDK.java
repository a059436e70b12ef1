package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.network.impl.FeedbackServiceImpl;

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

    // issue 5
    /**
     * Opens the login screen; the signed-in user (saved by the SDK) or the failure reaches the
     * callback.
     */
    public static void login(Activity activity, LGLoginCallback callback) {
        GameSdk.getInstance().login(activity, callback);
    }

    // issue 8: feedback

    /** Opens the feedback dialog over the activity; the callback says whether it opened. */
    public static void openFeedback(Activity activity, LGUserFeedbackCallback callback) {
        OperationDispatch.DispatchActions.openFeedback(activity, callback);
    }

    /** Unread customer-service replies to the user's feedback (for a red dot). */
    public static void getFeedbackStatus(LGSimpleHttpRequestCallback<LGFeedbackStatus> callback) {
        new FeedbackServiceImpl().getUnreadStatus(callback);
    }
}
