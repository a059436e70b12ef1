/*
 * Bind variant of the one-key phone page. The factory tags its arguments with the bind action.
 * Every exit opens the normal bind page, which gets this fragment's arguments. Cancelling reports
 * a bind failure. A carrier result goes to the base class before a launch event is reported, and
 * the three key getters pick the bind texts.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.support.v4.app.Fragment;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.login.sdk.login.normal.impl.NormalBindFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.login.sdk.support.FragmentBuilder;

import java.util.HashMap;
import java.util.Map;

public class OneKeyBindFragment extends OneKeyBaseFragment {
    public static Fragment createBindFragment() {
        return FragmentBuilder.of(OneKeyBindFragment.class).putString("action_type", "action_type_bind").build();
    }

    @Override
    protected void onCancel() {
        // Cancellation is reported as a bind result with code -1004 and a null third argument, not
        // through cancelLogin or cancelSwitch.
        notifyBindResult(-1004, "取消绑定", null);
    }

    @Override
    protected void onCarrierResult(LGCarrierQueryResult result) {
        // The base class handles the result first, and only then is the launch event sent.
        super.onCarrierResult(result);
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("launch_show", "phone_bind_login");
        LoginReporter.reportLaunch(reportParams);
    }

    @Override
    protected void showNormalPage() {
        super.showNormalPage();
        jumpTo(buildNormalBindFragment());
    }

    @Override
    protected void onOtherAccountClick(String orgCarrier, String usePhone) {
        replaceTo(buildNormalBindFragment());
    }

    @Override
    protected void onCurrentPhoneClick(String orgCarrier, String usePhone) {
        jumpTo(buildNormalBindFragment());
    }

    @Override
    protected void onOtherWayClick() {
        replaceTo(buildNormalBindFragment());
    }

    private Fragment buildNormalBindFragment() {
        // Hands this fragment's arguments, which can be null, to the new normal bind page so
        // whatever the caller supplied carries over.
        return FragmentUtils.withArguments(NormalBindFragment.createBindFragment(), getArguments());
    }

    @Override
    protected String getTitleKey() {
        return "lg_login_bind_account";
    }

    @Override
    protected String getCurrentPhoneKey() {
        return "lg_login_bind_current_phone";
    }

    @Override
    protected String getOtherAccountKey() {
        return "lg_login_bind_other_account";
    }
}
