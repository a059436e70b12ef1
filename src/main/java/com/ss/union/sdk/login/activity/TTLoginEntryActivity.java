/*
 * Receives the authorization result that loginWithToutiao asked to be returned to this activity
 * and passes it to the callback that LoginManager holds. onCreate hands the launching intent to
 * the API, which calls back one of the a methods. An unusable intent becomes failure -202, and a
 * type-2 response becomes success with its code or failure with its own code and message. After
 * reporting, both stored callbacks are cleared and the activity finishes.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bytedance.sdk.account.b.a.a_2;
import com.bytedance.sdk.account.b.c.b;
import com.bytedance.sdk.account.b.c.c;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;

/**
 * 头条授权入口
 */

public class TTLoginEntryActivity extends Activity implements a_2 {

    public static final String TAG = "TTLoginEntryActivity";

    com.bytedance.sdk.account.open.tt.a.a_2 ttApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ttApi = com.bytedance.sdk.account.open.tt.impl.a_2.a(this);
        ttApi.a(this.getIntent(), this);
    }


    //头条授权回调
    @Override
    public void a(@Nullable Intent intent) {
        handleAuthFailure(-202, "系统错误，请稍后再试");
    }

    @Override
    public void a(b baseResp) {

        logAuthInfo("ttOauth onResp() type:" + baseResp.b());
        // Responses of any other type are ignored and the activity stays open.
        if (baseResp.b() == 2) {//授权类型
            c.b response = (c.b) baseResp;//授权登录凭证
            if (baseResp.a()) {//授权成功
                handleAuthCode(response.d);
            } else {//授权失败
                handleAuthFailure(response.a, response.b);
            }
        }
    }

    @Override
    public void a(com.bytedance.sdk.account.b.c.a_2 response) {

    }


    private void handleAuthCode(String authCode) {
        logAuthInfo("ttOauth onSuc()");
        LoginManager.LoginCallback callback = LoginManager.getInstance().getTtCallback();

        // With no pending callback nothing is reported and this method does not finish the
        // activity.
        if (callback == null) {
            return;
        }
        callback.onSuccess(authCode);
        finishLogin();
    }

    private void handleAuthFailure(int errorCode, String errorMsg) {
        logAuthInfo("ttOauth onFail() code:" + errorCode + ",msg:" + errorMsg);
        LoginManager.LoginCallback callback = LoginManager.getInstance().getTtCallback();

        if (callback == null) {
            return;
        }
        callback.onFail(errorCode, errorMsg);
        finishLogin();
    }

    private void finishLogin() {
        LoginManager.getInstance().clearCallbacks();
        finish();
    }

    public void logAuthInfo(String msg) {
        DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", msg);
    }
}
