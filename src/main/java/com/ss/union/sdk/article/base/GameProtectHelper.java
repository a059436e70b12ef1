/*
 * Initializes the game protection SDK lazily, once per process, then forwards device, user and
 * chat data to it. Every entry point calls initGameProtect first, and that call returns early on a
 * null context or config, an empty apAppId or an earlier success, so calls can arrive in any
 * order. The initialized flag is set only after all init steps finish, so a failed attempt is
 * retried on the next call.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.gameprotect.ContentVerifier;
import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.UserConfig;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.protect.ProtectEventReporter;
import com.ss.union.sdk.debug.DebugLog;

/**
 * 游戏保护SDK Helper类
 */
public class GameProtectHelper {
    private static boolean initialized;

    /**
     * 初始化游戏保护SDK
     */
    static void initGameProtect(Context context, LGConfig config, String apAppId) {
        try {
            // The checks run in this order, so a null context is reported even when init already
            // succeeded.
            if (context == null || config == null) {
                DebugLog.logError("GameProtectHelper", "context is null or config is null");
                return;
            }
            if (TextUtils.isEmpty(apAppId)) {
                DebugLog.logError("GameProtectHelper", "ap_appID is null");
                return;
            }
            if (initialized) {
                DebugLog.logInfo("GameProtectHelper", "game protect sdk init finished..");
                return;
            }
            // Accountless mode is on only when the login mode is NO_USE_LOGIN; sandbox follows the
            // ad debug flag.
            UserConfig.Builder protectBuilder = new UserConfig.Builder(context, apAppId)
                    .setRegion(1) //境内应用region直接设置为1
                    .setSandbox(config.isAd_isDebug())//是否开启沙盒（测试）环境
                    .setAccountless(config.getLogin_mode() == LGConfig.LoginMode.NO_USE_LOGIN);//是否支持无账号
            // 初始化gameProtect sdk
            GameProtect.init(protectBuilder.build());
            // A throw here leaves initialized false, so the whole sequence, GameProtect.init
            // included, runs again next time.
            ContentVerifier.getInstance().init();
            ProtectEventReporter.setAppName(config.getAd_appName());
            initialized = true;
        } catch (Exception e) {
            DebugLog.logInfo("LightGameLog", "initGpSDk() exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * 设置设备的did和iid
     */
    static void initGameProtectWithDevice(Context context, LGConfig config, String apAppId, String did, String iid) {
        initGameProtect(context, config, apAppId);

        // 设置did和iid等设备信息
        if (!TextUtils.isEmpty(did)) {
            // Device info is set only for a non-empty did; iid is passed without a check.
            DebugLog.logInfo("GameProtectHelper", "GameProtect.setDeviceInfo success");
            GameProtect.setDeviceInfo(did, iid);
        } else {
            DebugLog.logInfo("GameProtectHelper", "GameProtect.setDeviceInfo did is null");
        }
    }

    /**
     * Reads context, config and apAppId from the GameSdk singleton on each call;
     * GameProtect.setUserInfo runs even if init returned early.
     */
    static void setUserInfo(String role) {
        // 获取上下文
        Context context = GameSdk.getInstance().getAppContext();
        LGConfig config = GameSdk.getInstance().getConfig();
        String apAppId = GameSdk.getInstance().getApAppId();
        initGameProtect(context, config, apAppId);

        GameProtect.setUserInfo(0,
                role);
    }

    public static int verifyChat(String chatContent) {
        // 获取上下文
        Context context = GameSdk.getInstance().getAppContext();
        LGConfig config = GameSdk.getInstance().getConfig();
        String apAppId = GameSdk.getInstance().getApAppId();
        initGameProtect(context, config, apAppId);

        // The verifier's result is reported and returned unchanged.
        int ret = ContentVerifier.getInstance().verifyChatContent(chatContent);
        ProtectEventReporter.reportVerifyResult(ret);
        return ret;
    }
}
