/*
 * Receives the result of the authorize request that loginWithDouyin sent with this activity named
 * as its local entry, and relays it to LoginManager's stored douyinCallback. onCreate passes the
 * launching intent to a TiktokOpenApi created the same way as in loginWithDouyin. The handler then
 * calls either onErrorIntent, which is reported as failure -202, or onResp. Only type-2 responses
 * are handled; they are cast to Authorization.Response to read authCode, or errorCode and
 * errorMsg. Each report clears both stored callbacks and finishes the activity.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;

/**
 * 抖音授权入口
 */

public class TikTokLoginEntryActivity extends Activity implements TikTokApiEventHandler {

    TiktokOpenApi openApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openApi = TikTokOpenApiFactory.create(this, 1);
        openApi.handleIntent(this.getIntent(), this);
    }


    //抖音授权回调
    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        handleAuthFailure(-202, "系统错误，请稍后再试");
    }

    /**
     * Incoming requests are not handled; only responses are.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        logAuthInfo("dyOauth onResp() type:" + baseResp.getType());
        // Other response types are ignored and leave the activity open.
        if (baseResp.getType() == 2) {//授权类型
            Authorization.Response response = (Authorization.Response) baseResp;//授权登录凭证
            if (baseResp.isSuccess()) {//授权成功
                handleAuthCode(response.authCode);
            } else {//授权失败
                handleAuthFailure(response.errorCode, response.errorMsg);
            }
        }
    }


    private void handleAuthCode(String authCode) {
        logAuthInfo("dyOauth onSuc()");
        LoginManager.LoginCallback callback = LoginManager.getInstance().getDouyinCallback();

        // If no login is pending, for example after clearCallbacks, nothing is reported and finish
        // is not called here.
        if (callback == null) {
            return;
        }
        callback.onSuccess(authCode);
        finishLogin();
    }

    private void handleAuthFailure(int code, String msg) {
        logAuthInfo("dyOauth onFail() code:" + code + ",msg:" + msg);
        LoginManager.LoginCallback callback = LoginManager.getInstance().getDouyinCallback();

        if (callback == null) {
            return;
        }
        callback.onFail(code, msg);
        finishLogin();
    }

    /**
     * Clearing before finish means a second result delivered to either entry activity finds no
     * callback and is dropped.
     */
    private void finishLogin() {
        LoginManager.getInstance().clearCallbacks();
        finish();
    }

    public void logAuthInfo(String msg) {
        DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", msg);
    }


}
