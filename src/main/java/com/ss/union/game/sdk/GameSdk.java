package com.ss.union.game.sdk;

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
import com.ss.union.sdk.init.fragment.PermissionFragment;

import org.json.JSONObject;

/**
 * The SDK instance: built by init once privacy and permissions are settled.
 */
public class GameSdk extends BaseSdkManager {
    private static volatile GameSdk instance;

    private GameSdk(Context context, LGConfig config) {
        super(context, config);
    }

    public static GameSdk getInstance() {
        return instance;
    }

    public static void init(Context context, LGConfig config) {
        final GameSdk sdk = new GameSdk(context, config);
        instance = sdk;
        sdk.initSdk(context, config);
        sdk.initThirdPartSdk(config);
        LocalConfigStore.getInstance(context, sdk.getStatsPrefs());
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
            if (!"success".equals(json.optString("message"))) {
                DebugLog.logError("GameSdk", "config: " + response);
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            LocalConfigStore store = LocalConfigStore.getInstance();
            store.setErrno(data.optInt("errno"));
            store.setOption(GameSDKOption.parse(data));
            JSONObject recordScreen = data.optJSONObject("record_screen");
            if (recordScreen != null) {
                store.setRealNameStatus(recordScreen.optBoolean("status"));
                store.setRealNameCode(recordScreen.optInt("code"));
                store.setRealNameMsg(recordScreen.optString("msg"));
            }
            if (data.has("video_config")) {
                store.setVideoConfig(data.optJSONObject("video_config").toString());
            }
            if (data.has("splash_ad")) {
                store.setSplashAdConfig(data.optJSONObject("splash_ad").toString());
            }
        } catch (Exception e) {
            DebugLog.logError("GameSdk", "config failed: " + e);
        }
    }

    private void onInitDone() {
        DebugLog.logError("GameSdk", "init success");
        LGSDK.onInitSuccess();
        startLogin(AppData.getInstance().isStartupChecked());
        String did = AppLog.getDid();
        if (!TextUtils.isEmpty(did)) {
            setDid(did);
            AppData.getInstance().onDataReceived(did);
        }
    }

    @Override
    public Context getContext() {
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
     * The result of an SDK screen started for a result (ActivityFinisher); the sign-in flow
     * (issue 5) takes it from here.
     */
    public void onActivityResult(int requestCode, Intent data) {
    }

    /**
     * Asks for the permissions; the callback gets the granted and the denied ones.
     */
    public void requestPermissions(String[] permissions, LGRequestPermissionCallback callback) {
        PermissionFragment.permissionCallback = callback;
        InitActivity.requestPermission(getAppContext(), true, permissions);
    }
}
