/*
 * Drives the normal login screen through two entry points: a guest button and Douyin
 * authorization. The guest path reuses a stored account through auto login when that account
 * allows it, and otherwise asks for a plain guest login. Every request answers asynchronously
 * through handler, and handleMsg sorts the replies by message code and payload type. A success
 * notifies the caller. A failure either retries as a guest login, starts real-name authentication
 * or shows an error. The cachedAccount field links the two halves: startGuestLogin sets it, and
 * handleMsg switches off its auto-login flag when auto login fails.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.login.sdk.entity.AutoLoginRequest;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.entity.LoginResponse;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.model.UserLoginInfo;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.config.SdkConfig;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 正常登录的Fragment
 */
public class NormalLoginFragment extends NormalBaseFragment {
    /**
     * Holds the account read from storage by the latest startGuestLogin call. After an auto-login
     * failure, handleMsg clears its autoLogin flag and saves it back, so the next guest tap goes
     * straight to a plain guest login.
     */
    private UserLoginInfo cachedAccount;
    /**
     * The arguments carry action_type set to action_type_login.
     */
    public static Fragment createLoginFragment() {
        return FragmentBuilder.create(NormalLoginFragment.class).putString("action_type", "action_type_login").build();
    }
    @Override
    protected void initViews() {
        super.initViews();
        // The guest option is always made visible in this flow. The other-login view is hidden
        // only when the config asks for it and the view exists.
        guestLoginView.setVisibility(View.VISIBLE);
        if(SdkConfig.shouldHideOptions() && otherLoginView != null){
            otherLoginView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCancel() {
        // Cancelling is passed to cancelLogin with a fixed user-cancel message.
        cancelLogin("用户取消登录");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window_show_normal launch is reported only while hasShown() is false.
        if(!hasShown()) {
            Map<String, String> params = new HashMap<>();
            params.put("launch_show", "window_show_normal");
            LoginReporter.reportLaunch(params);
        }
    }

    @Override
    protected void startGuestLogin() {
        EventLogger.logEvent("Light_GAME", "click_login", "GUEST");
        // The loading indicator stays up until handleMsg receives a reply and calls hideLoading.
        showLoading();
        // A stored account whose autoLogin is true is reused: its token and login type, plus the
        // AppLog device id, go to autoLogin. If nothing is stored or the flag is off, a fresh
        // guest login is requested instead.
        cachedAccount = AppData.getInstance().readUserFromSd(getActivity());
        if (cachedAccount != null && cachedAccount.autoLogin) {
            DebugLog.logAutoLoginSelect();
            EventLogger.logEvent("Light_GAME", "new_auto_login", "GUEST");
            LoginController.autoLogin(getActivity()
                    .getApplicationContext(), handler, cachedAccount.user.token, cachedAccount.user.login_type, AppLog.getDid());
        } else {
            DebugLog.logVisitorLoginSelect();
            LoginController.guestLogin(getActivity()
                    .getApplicationContext(), handler);
        }
    }
    @Override
    protected void startDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authCode) {
                // The Douyin auth code is exchanged through a normal login request, and its reply
                // also arrives in handleMsg.
                loginRequester.loginNormal(handler, authCode, LoginConstants.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showError(errCode, errMsg);
                Map<String, String> params = new HashMap<>();
                params.put("launch_result", "client_fail");
                params.put("launch_status", "douyin");
                params.put("launch_error", errCode + "");
                LoginReporter.reportLaunchSecond(params);
            }
        });
    }

    @Override
    protected String getTitle() {
        return getResString("lg_login_area_login_game");
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies that arrive after the fragment has lost its activity are dropped, because the
        // fallback logins and storage calls below need it.
        if (getActivity() == null) {
            return;
        }
        // 10：登录成功，11：登录失败，其他消息不处理
        switch (msg.what) {
            case 10:
                // Only a LoginResponse payload is handled here, and any other payload with code 10
                // goes to the base class. On success the user is passed on with the "login" tag,
                // and then the base class processes the same message.
                if (msg.obj instanceof LoginResponse) {
                    hideLoading();
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    EventLogger.logEvent("Light_GAME",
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
                // A failed LoginResponse goes to the base class first. Error code 10012 then
                // starts a new guest login instead of showing an error, and every other code goes
                // to handleLoginFailure.
                if (msg.obj instanceof LoginResponse) {
                    super.handleLoginMessage(msg);
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    if (loginResponse.errorCode == 10012) {
                        DebugLog.logInfo("LightGameLog", "NormalLoginFragment 游客登录 " + msg.obj);
                        LoginController.guestLogin(getActivity()
                                .getApplicationContext(), handler);
                    } else {
                        handleLoginFailure(loginResponse);
                    }
                } else if (msg.obj instanceof AutoLoginRequest) {
                    // An AutoLoginRequest payload means the auto login started in startGuestLogin
                    // has failed. Codes 10000, 10001, 10010 and 10012 lead to a guest login, and
                    // any other code is shown without a retry. For example, code 10001 clears
                    // autoLogin, saves the account and calls guestLogin.
                    AutoLoginRequest errorResponse = (AutoLoginRequest) msg.obj;
                    if (errorResponse.errorCode != 10000 && errorResponse.errorCode != 10001
                            && errorResponse.errorCode != 10010 && errorResponse.errorCode != 10012) {
                        showError(errorResponse.errorCode, errorResponse.errorMsg);
                    } else {
                        // 自动登录失败后关闭自动登录，改用游客登录
                        if (cachedAccount != null) {
                            cachedAccount.autoLogin = false;
                            AppData.getInstance().saveUserToSd(getActivity(), cachedAccount);
                        }
                        if (errorResponse.errorCode == 10012) {
                            DebugLog.logInfo("LightGameLog", "NormalLoginFragment 自动登录 " + errorResponse.errorMsg);
                        }
                        LoginController.guestLogin(getActivity()
                                .getApplicationContext(), handler);
                    }
                    // The fail event is logged whichever way the code was handled. It records the
                    // login type mapped to its auth label, the constant 6 and the request's log
                    // id.
                    EventLogger.logEvent("Light_GAME",
                            "login_fail",
                            AbsMobileFragment.loginTypeToAuth(errorResponse.loginType),
                            "manual",
                            errorResponse.errorCode,
                            6L,
                            errorResponse.logId);
                    DebugLog.logVisitorLoginAfterAutoFail(errorResponse.errorCode, errorResponse.errorMsg);
                } else {
                    super.handleMsg(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a LoginResponse failure that was not retried. It logs the fail event; then code
     * 50000 reports the error to the caller and starts real-name authentication, while any other
     * code is only shown on screen.
     */
    private void handleLoginFailure(LoginResponse response) {
        int errorCode = response.errorCode;
        EventLogger.logEvent("Light_GAME",
                "login_fail",
                "GUEST",
                "manual",
                errorCode,
                6L,
                response.logId);
        if (errorCode == 50000) {
            notifyError(errorCode,
                    response.errorMsg,
                    "login");
            RealNameManager.getInstance().startRealNameAuth(getActivity());
        } else {
            showError(response.errorCode, response.errorMsg);
        }
    }
}
