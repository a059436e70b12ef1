/*
 * Starts third-party OAuth logins and holds the caller's LoginCallback until an entry activity
 * delivers the result. loginWithDouyin and loginWithToutiao store the callback in a field. Each
 * builds an authorize request that names TikTokLoginEntryActivity or TTLoginEntryActivity as the
 * local entry and hands it to the matching open API. That activity later reads the stored callback
 * through getDouyinCallback or getTtCallback, reports success or failure, and calls
 * clearCallbacks. A login must therefore be started before its entry activity runs, and only one
 * pending callback per flow is kept.
 */
package com.ss.union.sdk.login;

import android.content.Context;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.gamecommon.util.NetworkUtils;


public class LoginManager {

    public static final String TAG = "a";

    private static LoginManager instance;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * 抖音登录回调接口
     */
    private LoginCallback douyinCallback;

    private LoginCallback ttCallback;


    private LoginManager() {

    }


    public void loginWithDouyin(Context context, LoginCallback loginCallback) {
        douyinCallback = loginCallback;
        //先检查网络是否通畅
        boolean isNetworkConnect = NetworkUtils.isNetworkAvailable(context);
        // With no network the caller is told at once with code -1 and no authorize request is
        // sent.
        if (!isNetworkConnect) {
            loginCallback.onFail(-1, "无网络链接");
            return;
        }

        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info,video.create,video.data";
        request.state = "ww";
        //回调的Activity,登录入口文件
        request.callerLocalEntry = TikTokLoginEntryActivity.class.getName();
        TiktokOpenApi douyinOauthApi = TikTokOpenApiFactory.create(context, 1);
        // The result does not come back from this call; it arrives later in
        // TikTokLoginEntryActivity, which reads douyinCallback.
        douyinOauthApi.authorize(request);

        DebugLog.logInfo("LightGameLog", "dyOauthLogin() ");
    }

    public void loginWithToutiao(Context context, LoginCallback loginCallback) {
        ttCallback = loginCallback;


        //头条的clientKey
        String ttAppId = GameSdk.getInstance().getClientKey();
        com.bytedance.sdk.account.bdopen.impl.c ttEntity = new com.bytedance.sdk.account.bdopen.impl.c(ttAppId);
        com.bytedance.sdk.account.open.tt.impl.a_2.a(ttEntity);

        if (GameSdk.getInstance().isInitEventEnabled()) {
            EventLogger.logDebugEvent("init", "toutiao_sdk", null);
        }

        //构建请求
        com.bytedance.sdk.account.b.c.c.a_2 req = new com.bytedance.sdk.account.b.c.c.a_2();
        req.e = "user_info";
        req.c = "ww";
        req.b = TTLoginEntryActivity.class.getName();
        com.bytedance.sdk.account.open.tt.a.a_2 ttApi = com.bytedance.sdk.account.open.tt.impl.a_2.a(context);
        ttApi.a(req);

        DebugLog.logInfo("LightGameLog", "ttOauthLogin() clientKey:" + ttAppId);
    }

    public LoginCallback getDouyinCallback() {
        return douyinCallback;
    }

    public LoginCallback getTtCallback() {
        return ttCallback;
    }

    /**
     * Clears both pending callbacks, so finishing either flow also drops a pending callback of the
     * other.
     */
    public void clearCallbacks() {
        douyinCallback = null;
        ttCallback = null;
    }

    /**
     * 授权过程返回值
     */
    public interface LoginCallback {

        /**
         * 失败回调
         */
        void onFail(int code, String msg);

        /**
         * 成功回调
         */
        void onSuccess(String authCode);
    }


}
