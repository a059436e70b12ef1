/*
 * Switch-account variant of the one-key phone page. When a carrier result arrives, it first checks
 * the user stored in AppData. If that user logged in by phone or cloud phone with the same number,
 * the page replaces itself with the normal switch page and skips both the one-key flow and its
 * launch report. Every other exit also opens the normal switch page carrying this fragment's
 * arguments. The key_from_visitor_limit argument chooses between two sets of text keys.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.login.normal.impl.NormalSwitchFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;

import java.util.HashMap;
import java.util.Map;

public class OneKeySwitchFragment extends OneKeyBaseFragment {

    public static Fragment createSwitchFragment() {
        return FragmentBuilder.of(OneKeySwitchFragment.class).putString("action_type", "action_type_switch").build();
    }

    @Override
    protected void showNormalPage() {
        super.showNormalPage();
        jumpTo(buildNormalSwitchFragment());
    }

    @Override
    protected void onOtherAccountClick(String orgCarrier, String usePhone) {
        replaceTo(buildNormalSwitchFragment());
    }

    @Override
    protected void onCurrentPhoneClick(String orgCarrier, String usePhone) {
        jumpTo(buildNormalSwitchFragment());
    }

    @Override
    protected void onOtherWayClick() {
        replaceTo(buildNormalSwitchFragment());
    }

    @Override
    protected void onCancel() {
        cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void onCarrierResult(LGCarrierQueryResult result) {
        // The early return skips both the base handling and the launch report, because
        // isCurrentPhoneLogged has already replaced this page.
        if (isCurrentPhoneLogged(result)) {
            Logger.debug("", "the phone has login,direct jump to normal login");
            return;
        }
        super.onCarrierResult(result);
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("launch_show", "phone_switch_login");
        LoginReporter.reportLaunch(reportParams);
    }

    /**
     * Returns true only when a user is stored, its login_type equals one of the two phone login
     * types, and the carrier phone equals user.mobile. Before returning true it calls replaceTo as
     * a side effect. For example, a phone-type user whose mobile equals result.getPhone() is sent
     * straight to the normal switch page. A different number, or any other login type, returns
     * false without navigating.
     */
    private boolean isCurrentPhoneLogged(LGCarrierQueryResult result) {
        User user = AppData.getInstance().getUser();
        if (user != null &&
                (TextUtils.equals(user.login_type, LoginConstants.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue()) ||
                        TextUtils.equals(user.login_type, LoginConstants.LoginType.LOGIN_TYPE_PHONE.getValue())) &&
                TextUtils.equals(result.getPhone(), user.mobile)) {
            replaceTo(buildNormalSwitchFragment());
            return true;
        }
        return false;
    }

    @Override
    protected String getTitleKey() {
        // Each of the three key getters reads isFromVisitorLimit, so the texts follow the argument
        // the fragment was created with.
        return isFromVisitorLimit() ? "lg_login_switch_account_from_visitor_limit" : "lg_login_switch_account";
    }

    @Override
    protected String getCurrentPhoneKey() {
        return isFromVisitorLimit() ? "lg_login_switch_current_phone_from_visitor_limit" : "lg_login_switch_current_phone";
    }

    @Override
    protected String getOtherAccountKey() {
        return isFromVisitorLimit() ? "lg_login_switch_other_account_from_visitor_limit" : "lg_login_switch_other_account";
    }

    private Fragment buildNormalSwitchFragment() {
        return FragmentUtils.withArguments(NormalSwitchFragment.createSwitchFragment(), getArguments());
    }

    private boolean isFromVisitorLimit() {
        // Missing arguments count as not coming from the visitor limit.
        if (getArguments() != null)
            return getArguments().getBoolean("key_from_visitor_limit", false);
        return false;
    }
}
