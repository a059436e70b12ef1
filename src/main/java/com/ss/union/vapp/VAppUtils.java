/*
 * Keeps one process-wide tool account and puts the floating ball on game screens. enableFloatBall
 * hooks the Application's activity callbacks once per app. initVDeviceInfo loads the account by
 * signed-in player or by device id, and waits for AppData to report a change when there is no id
 * yet; it then swaps the result into the shared field that the getters read. consumeVolume spends
 * a coupon against that account and writes the new remaining count back into it.
 */
package com.ss.union.vapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.vapp.buoy.BaseFloatView;
import com.ss.union.vapp.buoy.BuoyManager;
import com.ss.union.vapp.callback.ToolCallback;
import com.ss.union.vapp.callback.ToolAccountCallback;
import com.ss.union.vapp.model.ToolAccountInfo;
import com.ss.union.vapp.model.result.ToolAccountResult;
import com.ss.union.vapp.model.result.ToolResult;
import com.ss.union.vapp.request.ToolAccountRequest;
import com.ss.union.vapp.request.ToolRequest;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The floating ball ("vapp"): shows it on the game's activities, and keeps the player's tool account (the
 * ad coupons left, the H5 page and the ball icon) as the server gives it.
 */
public class VAppUtils {

    /**
     * Outcome of consumeVolume: onSuccess gets the server's tool id, and onError gets the failure
     * code and the response's error message.
     */
    public interface AdVolumeListener {
        void onSuccess(String toolId);

        void onError(int code, String msg);
    }

    /**
     * Starts as an empty account, so the getters return null or 0 rather than throwing before any
     * answer arrives. It is volatile so that a replacement made on another thread is seen by
     * readers.
     */
    private static volatile ToolAccountInfo toolAccount = new ToolAccountInfo();
    /**
     * Compared by identity in enableFloatBall, so repeat calls for the same Application register
     * no second set of callbacks.
     */
    private static Application floatBallApp;

    public static String getH5Url() {
        return toolAccount.h5Url;
    }

    public static String getBallIconUrl() {
        return toolAccount.ballIconUrl;
    }

    public static int getAdVolumeCount() {
        return toolAccount.adVolumeCount;
    }

    /** Shows the ball on each game activity when it first comes to the front (the SDK's own screens have none). */
    public static void enableFloatBall() {
        Application app = (Application) AppContext.getContext();
        if (app == floatBallApp) {
            return;
        }
        floatBallApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Weak keys let a finished activity's entry be collected; while an instance lives, its
            // later resumes add no second ball.
            private final Map<Activity, Boolean> withBall = new WeakHashMap<>();

            @Override
            public void onActivityResumed(Activity activity) {
                if (!isSdkScreen(activity) && !withBall.containsKey(activity)) {
                    withBall.put(activity, true);
                    // x is 1 and y is a third of the screen height, e.g. 640 on a 1920-pixel-high
                    // screen.
                    BuoyManager.getInstance().showFloatBall(activity, 1, BaseFloatView.getScreenHeight(activity) / 3);
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean isSdkScreen(Activity activity) {
        String name = activity.getClass().getName();
        // A prefix match, so every activity in these packages or their subpackages counts as an
        // SDK screen.
        return name.startsWith("com.ss.union.sdk.") || name.startsWith("com.ss.union.login.") || name.startsWith("com.ss.union.scheme.");
    }

    /** Loads the tool account: the signed-in player's, else this device's once its id is known. */
    public static void initVDeviceInfo(final Context context) {
        // Shared by every branch: success swaps in the response's data as the whole account, while
        // failure only logs and keeps the previous one.
        final ToolAccountCallback callback = new ToolAccountCallback() {
            @Override
            public void onSuccess(ToolAccountResult response) {
                toolAccount = response.data;
            }

            @Override
            public void onFail(ToolAccountResult response, int code) {
                Logger.e("VAppUtils", "tool account: " + code + " " + response.errorMsg);
            }
        };
        AppData appData = AppData.getInstance();
        if (appData.isLoggedIn()) {
            ToolAccountRequest.newAccountRequest(context, appData.getOpenId(), appData.getToken(), callback).execute();
        } else if (!TextUtils.isEmpty(AppLog.getDid())) {
            ToolAccountRequest.newDeviceRequest(context, AppLog.getDid(), AppLog.getIid(), callback).execute();
        } else {
            appData.addListener(new AppData.DataChangeListener() {
                private boolean sent;

                @Override
                public void onDataChanged(String did) {
                    // sent limits this to the first change; the ids are read from AppLog again at
                    // that moment, not from the did argument.
                    if (!sent) {
                        sent = true;
                        ToolAccountRequest.newDeviceRequest(context, AppLog.getDid(), AppLog.getIid(), callback).execute();
                    }
                }
            });
        }
    }

    /** Uses one ad coupon. */
    public static void consumeVolume(Context context, final AdVolumeListener listener) {
        // Read once, so the tool id sent and the count updated on success belong to the same
        // object even if initVDeviceInfo replaces the shared account meanwhile.
        final ToolAccountInfo account = toolAccount;
        ToolCallback callback = new ToolCallback() {
            @Override
            public void onSuccess(ToolResult response) {
                account.adVolumeCount = response.data.remaining;
                listener.onSuccess(response.data.toolId);
            }

            @Override
            public void onFail(ToolResult response, int code) {
                listener.onError(code, response.errorMsg);
            }
        };
        AppData appData = AppData.getInstance();
        if (appData.isLoggedIn()) {
            ToolRequest.newAccountRequest(context, appData.getOpenId(), appData.getToken(), account.toolId, callback).execute();
        } else {
            ToolRequest.newDeviceRequest(context, AppLog.getDid(), AppLog.getIid(), account.toolId, callback).execute();
        }
    }
}
