/*
 * Shows the login screen in account-switch mode. A Douyin authorization is exchanged for a normal
 * Douyin login, which replaces the current account, and the reply comes back through handler. The
 * factory tags the arguments as a switch action, and initViews can hide both option views. The
 * first show is reported once. Closing logs the click and cancels the switch. The title depends on
 * whether the arguments say the screen was opened because of the visitor limit.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.base.config.SdkConfig;
import com.ss.union.sdk.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class NormalSwitchFragment extends NormalBaseFragment {

    public static Fragment createSwitchFragment() {
        return FragmentBuilder.create(NormalSwitchFragment.class).putString("action_type", "action_type_switch").build();
    }

    /**
     * Returns false when there are no arguments or the key_from_visitor_limit flag is absent, and
     * the plain switch title then follows.
     */
    private boolean isFromVisitorLimit() {
        if (getArguments() != null) {
            return getArguments().getBoolean("key_from_visitor_limit", false);
        }
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The two option views are hidden only when the config asks for it, and each is
        // null-checked first.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!hasShown()) {
            Map<String, String> params = new HashMap<>();
            params.put("launch_show", "window_show_switch");
            LoginReporter.reportLaunch(params);
        }
    }
    @Override
    protected void onCancel() {
        // A click on the close button of the switch window is logged before cancelSwitch receives
        // the CANCEL_SWITCH message.
        EventLogger.logEvent("Light_GAME", "click_button", "close_switch_account_window");
        cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void startDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authCode) {
                // A missing loginRequester is created from the current activity here, so the auth
                // code can always be sent as a normal Douyin login.
                if (loginRequester == null) {
                    loginRequester = new LoginController(getActivity());
                }
                loginRequester.loginNormal(handler, authCode, LoginConstants.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // A client-side Douyin failure is shown and reported as client_fail with the error
                // code as text. No login request is made.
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
    protected void startGuestLogin() {

    }

    @Override
    protected String getTitle() {
        // The visitor-limit title is used only when the argument flag is set, and the plain switch
        // title otherwise.
        if (isFromVisitorLimit()) {
            return getResString("lg_login_switch_account_from_visitor_limit");
        }
        return getResString("lg_login_switch_account");
    }

}
