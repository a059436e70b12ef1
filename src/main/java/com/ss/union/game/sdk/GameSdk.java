/*
 * Holds the SDK's singleton and drives its start-up and account screens. init creates the instance
 * and publishes it, starts the base and third-party parts, loads the server config on a background
 * thread, then posts onInitDone, which reports success to LGSDK and starts login. Login, account
 * switch and visitor binding all open MobileActivity with request code 1 and flow_type 1, 2 or 3,
 * keeping one pending callback that onActivityResult consumes. Announcements use the same screen
 * with flow_type 4.
 */
package com.ss.union.game.sdk;

import com.ss.union.login.sdk.support.ActivityFinisher;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.activity.MobileActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.BaseSdkManager;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.init.fragment.PermissionFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK instance: built by init once privacy and permissions are settled.
 */
public class GameSdk extends BaseSdkManager {
    /**
     * Null until init; volatile so a reader on another thread sees the published instance.
     */
    private static volatile GameSdk instance;

    private GameSdk(Context context, LGConfig config) {
        super(context, config);
    }

    /**
     * Each init call replaces the instance with a new one.
     */
    public static GameSdk getInstance() {
        return instance;
    }

    public static void init(Context context, LGConfig config) {
        final GameSdk sdk = new GameSdk(context, config);
        // Assigned before initSdk runs, so getInstance already returns this object for the rest of
        // init.
        instance = sdk;
        sdk.initSdk(context, config);
        sdk.initThirdPartSdk(config);
        // Called before the config thread starts; loadServerConfig reaches the store through the
        // no-argument getInstance.
        LocalConfigStore.getInstance(context, sdk.getStatsPrefs());
        // The network fetch runs off the calling thread; onInitDone is posted once
        // loadServerConfig returns, whether or not it stored anything, since loadServerConfig
        // catches its own failures.
        new Thread("GameSdkConfig") {
            @Override
            public void run() {
                sdk.loadServerConfig();
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sdk.onInitDone();
                    }
                });
            }
        }.start();
    }

    private void loadServerConfig() {
        try {
            String response = HttpManager.getInstance().getText(NetworkUtils.appendCommonParams(LoginUrls.config, true, false), null);
            JSONObject json = new JSONObject(response);
            // Only a reply whose message is "success" is used; any other reply is logged and
            // nothing is stored.
            if (!"success".equals(json.optString("message"))) {
                DebugLog.logError("GameSdk", "config: " + response);
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // A success without a data object stores nothing.
            if (data == null) {
                return;
            }
            LocalConfigStore store = LocalConfigStore.getInstance();
            // errno is 0 when absent, by optInt.
            store.setErrno(data.optInt("errno"));
            store.setOption(GameSDKOption.parse(data));
            RealNameManager.applyConfig(store, data.optJSONObject("real_name"));
            JSONObject recordScreen = data.optJSONObject("record_screen");
            // record_screen's status, code and msg go into the store's real-name fields.
            if (recordScreen != null) {
                store.setRealNameStatus(recordScreen.optBoolean("status"));
                store.setRealNameCode(recordScreen.optInt("code"));
                store.setRealNameMsg(recordScreen.optString("msg"));
            }
            // Both configs are stored as JSON text; when has() is true but the value is not an
            // object, optJSONObject gives null and toString throws, ending in the catch below.
            if (data.has("video_config")) {
                store.setVideoConfig(data.optJSONObject("video_config").toString());
            }
            if (data.has("splash_ad")) {
                store.setSplashAdConfig(data.optJSONObject("splash_ad").toString());
            }
        } catch (Exception e) {
            // Any failure, including a non-JSON body, is logged; values stored before it stay, and
            // later steps are skipped.
            DebugLog.logError("GameSdk", "config failed: " + e);
        }
    }

    private void onInitDone() {
        DebugLog.logError("GameSdk", "init success");
        LGSDK.onInitSuccess();
        // Starts login, passing the AppData flag for showing the default logo.
        startLogin(AppData.getInstance().isShowDefaultLogo());
        String did = AppLog.getDid();
        // The device id is applied only when AppLog already has a non-empty one.
        if (!TextUtils.isEmpty(did)) {
            setDid(did);
            AppData.getInstance().onDataReceived(did);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context held by the base class, not an activity.
        return getAppContext();
    }

    @Override
    public String getAppName() {
        return getConfig().getAd_appName();
    }

    @Override
    public String getAppVersion() {
        return getVersionName();
    }

    public String getAppId() {
        return getLocalAppId();
    }

    public LGConfig getLoginConfig() {
        return getConfig();
    }

    public String getClientKey() {
        return getTtAppIdPublic();
    }

    public String getDouyinClientKey() {
        return getDyAppId();
    }

    public String getPlatformAppId() {
        return getDouyinAppId();
    }

    /**
     * getPreferences and getSharedPreferences both return getStatsPrefs, the same call whose
     * result init hands to LocalConfigStore.
     */
    public SharedPreferences getPreferences() {
        return getStatsPrefs();
    }

    public SharedPreferences getSharedPreferences() {
        return getStatsPrefs();
    }

    public int getSdkVersion() {
        return getSdkVersionCode();
    }

    public boolean isAdSdkInit() {
        return isAdInitialized();
    }

    public boolean isDebugMode() {
        return isAdDebug();
    }

    /**
     * The result of an SDK screen started for a result (ActivityFinisher).
     */
    public void onActivityResult(int requestCode, Intent data) {
        // Only forwards; onLoginResult drops every request code other than 1.
        onLoginResult(requestCode, data);
    }

    /**
     * Asks for the permissions; the callback gets the granted and the denied ones.
     */
    public void requestPermissions(String[] permissions, LGRequestPermissionCallback callback) {
        // The static callback is set before the permission activity starts; a second request
        // before the first ends replaces it.
        PermissionFragment.permissionCallback = callback;
        InitActivity.requestPermission(getAppContext(), true, permissions);
    }

    // sign-in
    private LGLoginCallback loginCallback;

    /**
     * Opens the login screen; the signed-in user reaches the callback through onActivityResult.
     */
    public void login(Activity activity, LGLoginCallback callback) {
        // Login is flow_type 1.
        openAccountScreen(activity, 1, callback);
    }

    /**
     * The login screen's result: {result_code, error_code, error_msg, user}; none when it was
     * left with back.
     */
    private void onLoginResult(int requestCode, Intent data) {
        // Read and cleared before the callback runs, so a callback that opens a new account screen
        // can set its own.
        LGLoginCallback callback = loginCallback;
        // Results for other request codes, or with no pending callback such as a second delivery,
        // are dropped.
        if (requestCode != 1 || callback == null) {
            return;
        }
        loginCallback = null;
        User user = data == null ? null : (User) data.getParcelableExtra("user");
        // Success needs a user and an error_code of 0, which is also the value when absent; a user
        // with error_code 5 gives onFail(5, error_msg).
        if (user != null && data.getIntExtra("error_code", 0) == 0) {
            callback.onSuccess(user);
        } else {
            // Null data, as left with back, gives onFail(-1004, "cancel"); data without error_code
            // gives -1004 with its error_msg, which may be null.
            callback.onFail(data == null ? -1004 : data.getIntExtra("error_code", -1004),
                    data == null ? "cancel" : data.getStringExtra("error_msg"));
        }
    }

    public boolean isInitEventEnabled() {
        // Returns the same flag as isDebugMode.
        return isDebugMode();
    }

    // account

    /**
     * Opens the account switch (a guest is warned first); the new user reaches the callback as a
     * login's does.
     */
    public void switchAccount(Activity activity, LGLoginCallback callback) {
        // Account switch is flow_type 2.
        openAccountScreen(activity, 2, callback);
    }

    /** Binds the guest account to a phone or open-platform account, keeping its open id. */
    public void bindVisitor(Activity activity, LGLoginCallback callback) {
        // Visitor binding is flow_type 3.
        openAccountScreen(activity, 3, callback);
    }

    /**
     * One pending-callback slot: opening another account screen before the first returns replaces
     * the first callback, which is then never called. Every flow uses request code 1, so
     * onLoginResult handles them all.
     */
    private void openAccountScreen(Activity activity, int flowType, LGLoginCallback callback) {
        loginCallback = callback;
        ActivityFinisher.ActivityStarter.ofActivity(activity).setTargetActivity(MobileActivity.class)
                .putExtra("flow_type", flowType).setRequestCode(1).start();
    }

    /** Fetches the server's announcements and shows them one after another. */
    public void showAnnouncements(final Activity activity) {
        // Runs off the calling thread; the caller gets no result, so a failure is only logged.
        new Thread("GameSdkNotices") {
            @Override
            public void run() {
                final ArrayList<AnnounceInfo> announces = new ArrayList<>();
                try {
                    String response = HttpManager.getInstance().getText(NetworkUtils.appendCommonParams(LoginUrls.notices, true, false), null);
                    // Notices parsed before a failure stay in the list and are still shown.
                    JSONArray notices = new JSONObject(response).getJSONObject("data").getJSONArray("notices");
                    for (int i = 0; i < notices.length(); i++) {
                        announces.add(AnnounceInfo.parse(notices.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    DebugLog.logError("GameSdk", "notices failed: " + e);
                }
                // An empty result opens nothing.
                if (announces.isEmpty()) {
                    return;
                }
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is opened through a TaskExecutor post with flow_type 4,
                        // carrying the parsed list as "announces".
                        ActivityFinisher.ActivityStarter.ofActivity(activity).setTargetActivity(MobileActivity.class)
                                .putExtra("flow_type", 4).putExtra("announces", announces).start();
                    }
                });
            }
        }.start();
    }

    // real name
    /** A real-name page was opened for the activity (guest creation failed); only logged. */
    public void notifyRealNameStart(Activity activity) {
        // Only logs; nothing else happens.
        DebugLog.logInfo("GameSdk", "real-name started from " + activity);
    }
}
