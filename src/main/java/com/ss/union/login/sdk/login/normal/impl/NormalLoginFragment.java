package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.ss.union.login.sdk.common.EventReporter;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.login.sdk.data.ErrorResponse;
import com.ss.union.login.sdk.data.LoginConstants;
import com.ss.union.login.sdk.data.LoginResponse;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.model.AccountRecord;
import com.ss.union.login.sdk.module.user.report.LaunchReporter;
import com.ss.union.login.sdk.request.LoginRequester;
import com.ss.union.sdk.article.base.AccountManager;
import com.ss.union.sdk.base.config.SdkConfig;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.DouyinAuthHelper;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 正常登录的Fragment
 */
public class NormalLoginFragment extends NormalBaseFragment {
    private AccountRecord cachedAccount;
    public static Fragment createLoginFragment() {
        return FragmentBuilder.create(NormalLoginFragment.class).putString("action_type", "action_type_login").build();
    }
    @Override
    protected void initViews() {
        super.initViews();
        guestLoginView.setVisibility(View.VISIBLE);
        if(SdkConfig.shouldHideOptions() && otherLoginView != null){
            otherLoginView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCancel() {
        cancelLogin("用户取消登录");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!hasShown()) {
            Map<String, String> params = new HashMap<>();
            params.put("launch_show", "window_show_normal");
            LaunchReporter.reportShow(params);
        }
    }

    @Override
    protected void startGuestLogin() {
        EventReporter.onEvent("Light_GAME", "click_login", "GUEST");
        showLoading();
        cachedAccount = AccountManager.getInstance().getLastAccount(getActivity());
        if (cachedAccount != null && cachedAccount.autoLogin) {
            DebugLog.logAutoLoginSelect();
            EventReporter.onEvent("Light_GAME", "new_auto_login", "GUEST");
            LoginRequester.autoLogin(getActivity()
                    .getApplicationContext(), handler, cachedAccount.user.token, cachedAccount.user.login_type, AppLog.getDid());
        } else {
            DebugLog.logVisitorLoginSelect();
            LoginRequester.guestLogin(getActivity()
                    .getApplicationContext(), handler);
        }
    }
    @Override
    protected void startDouyinAuth() {
        EventReporter.onEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        DouyinAuthHelper.getInstance().authorize(getActivity(), new DouyinAuthHelper.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                loginRequester.authLogin(handler, authCode, LoginConstants.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showError(errCode, errMsg);
                Map<String, String> params = new HashMap<>();
                params.put("launch_result", "client_fail");
                params.put("launch_status", "douyin");
                params.put("launch_error", errCode + "");
                LaunchReporter.reportResult(params);
            }
        });
    }

    @Override
    protected String getTitle() {
        return getResString("lg_login_area_login_game");
    }

    @Override
    public void handleMsg(Message msg) {
        if (getActivity() == null) {
            return;
        }
        // 10：登录成功，11：登录失败，其他消息不处理
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof LoginResponse) {
                    hideLoading();
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    EventReporter.onEvent("Light_GAME",
                            "login_success",
                            "GUEST",
                            "manual");
                    notifySuccess(loginResponse.user, "login");
                    super.handleLoginMessage(msg);
                } else {
                    super.handleMsg(msg);
                }
                break;
            case 11:
                hideLoading();
                if (msg.obj instanceof LoginResponse) {
                    super.handleLoginMessage(msg);
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    if (loginResponse.errorCode == 10012) {
                        DebugLog.logInfo("LightGameLog", "NormalLoginFragment 游客登录 " + msg.obj);
                        LoginRequester.guestLogin(getActivity()
                                .getApplicationContext(), handler);
                    } else {
                        handleLoginFailure(loginResponse);
                    }
                } else if (msg.obj instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) msg.obj;
                    if (errorResponse.errorCode != 10000 && errorResponse.errorCode != 10001
                            && errorResponse.errorCode != 10010 && errorResponse.errorCode != 10012) {
                        showError(errorResponse.errorCode, errorResponse.errorMsg);
                    } else {
                        // 自动登录失败后关闭自动登录，改用游客登录
                        if (cachedAccount != null) {
                            cachedAccount.autoLogin = false;
                            AccountManager.getInstance().saveAccount(getActivity(), cachedAccount);
                        }
                        if (errorResponse.errorCode == 10012) {
                            DebugLog.logInfo("LightGameLog", "NormalLoginFragment 自动登录 " + errorResponse.errorMsg);
                        }
                        LoginRequester.guestLogin(getActivity()
                                .getApplicationContext(), handler);
                    }
                    EventReporter.onEvent("Light_GAME",
                            "login_fail",
                            AbsMobileFragment.loginTypeToAuth(errorResponse.loginType),
                            "manual",
                            errorResponse.errorCode,
                            6L,
                            errorResponse.extra);
                    DebugLog.logVisitorLoginAfterAutoFail(errorResponse.errorCode, errorResponse.errorMsg);
                } else {
                    super.handleMsg(msg);
                }
                break;
            default:
                break;
        }
    }

    private void handleLoginFailure(LoginResponse response) {
        int errorCode = response.errorCode;
        EventReporter.onEvent("Light_GAME",
                "login_fail",
                "GUEST",
                "manual",
                errorCode,
                6L,
                response.extra);
        if (errorCode == 50000) {
            notifyError(errorCode,
                    response.errorMsg,
                    "login");
            RealNameManager.getInstance().onLoginRestricted(getActivity());
        } else {
            showError(response.errorCode, response.errorMsg);
        }
    }
}
