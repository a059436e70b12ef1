/*
 * Login variant of the one-key phone page. The factory tags its arguments with the login action.
 * Every exit, whether the fallback, another account, the current phone or another way, opens a
 * fresh normal login page through jumpTo or replaceTo. Unlike the bind and switch variants, that
 * page is created without this fragment's arguments. Cancelling goes through cancelLogin, and a
 * carrier result is passed to the base class and then reported as a launch event.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.login.sdk.support.FragmentBuilder;

import java.util.HashMap;
import java.util.Map;

public class OneKeyLoginFragment extends OneKeyBaseFragment {

    public static Fragment createLoginFragment() {
        return FragmentBuilder.of(OneKeyLoginFragment.class).putString("action_type", "action_type_login").build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class and adds nothing of its own.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showNormalPage() {
        super.showNormalPage();
        jumpTo(NormalLoginFragment.createLoginFragment());
    }

    @Override
    protected void onOtherAccountClick(String orgCarrier, String usePhone) {
        replaceTo(NormalLoginFragment.createLoginFragment());
    }

    @Override
    protected void onCurrentPhoneClick(String orgCarrier, String usePhone) {
        jumpTo(NormalLoginFragment.createLoginFragment());
    }

    @Override
    protected void onOtherWayClick() {
        replaceTo(NormalLoginFragment.createLoginFragment());
    }

    @Override
    protected void onCancel() {
        cancelLogin("用户取消登录");
    }

    @Override
    protected void onCarrierResult(LGCarrierQueryResult result) {
        // Base handling runs before the launch report, the same order the bind variant uses.
        super.onCarrierResult(result);
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("launch_show", "phone_click_login");
        LoginReporter.reportLaunch(reportParams);
    }

    @Override
    protected String getTitleKey() {
        return "lg_login_area_login_game";
    }

    @Override
    protected String getCurrentPhoneKey() {
        return "lg_login_onekey_login_phone";
    }

    @Override
    protected String getOtherAccountKey() {
        return "lg_login_other_way";
    }
}
