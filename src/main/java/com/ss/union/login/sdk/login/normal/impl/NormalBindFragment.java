/*
 * Shows the login screen in bind mode, which links a Douyin account to the session already held in
 * AppData. The factory tags the arguments as a bind action. initViews can hide both option views.
 * The first show is reported once. A successful Douyin authorization sends the stored token and
 * the new auth code to bindAccount, and the answer comes back through handler. A client-side
 * failure is shown and reported, and cancelling reports code -1004.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.config.SdkConfig;
import com.ss.union.sdk.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class NormalBindFragment extends NormalBaseFragment {
    public static final String TAG = "NormalBindFragment";

    /**
     * Use this factory instead of the constructor, so that the arguments carry action_type set to
     * action_type_bind.
     */
    public static Fragment createBindFragment() {
        return FragmentBuilder.create(NormalBindFragment.class).putString("action_type", "action_type_bind").build();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // When the SDK config asks for options to be hidden, both option views are taken out of
        // the layout. Each one is null-checked because either may be absent.
        if(SdkConfig.shouldHideOptions()){
            if (firstOptionView != null) {
                firstOptionView.setVisibility(View.GONE);
            }
            if (secondOptionView != null) {
                secondOptionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window_show_bind launch event is reported only while hasShown() returns false, so a
        // screen that has already been shown is not reported again.
        if(!hasShown()) {
            Map<String, String> params = new HashMap<>();
            params.put("launch_show", "window_show_bind");
            LoginReporter.reportLaunch(params);
        }
    }

    @Override
    protected void startDouyinAuth() {
        logEvent("click_bind", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authCode) {
                // Binding needs two things: the current session token from AppData and the fresh
                // Douyin auth code. The server's answer arrives as a message on handler, not as a
                // return value.
                loginRequester.bindAccount(handler, LoginConstants.LoginType.LOGIN_TYPE_DY,
                        AppData.getInstance().getToken(), authCode);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // No server request is made on a client-side Douyin failure. The error is shown,
                // and a second-stage launch report records client_fail with the error code as
                // text, so errCode 7 becomes "7".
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
    protected void onCancel() {
        // Cancelling is reported as a failure with code -1004, a fixed cancel message and no extra
        // data.
        notifyFailure(-1004, "取消绑定", null);
    }

    @Override
    protected void startGuestLogin() {

    }

    @Override
    protected String getTitle() {
        return getResString("lg_login_bind_account");
    }

}
