package com.ss.union.login.sdk.login.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.union.login.sdk.constants.LoginConstants.LoginType;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;

/**
 * Base of the one-key (carrier number) login, bind and switch pages. The carrier's masked number
 * would come from the one-key carrier service; without one (none is joined yet) the page goes on
 * to the normal page of its action at once.
 */
public abstract class OneKeyBaseFragment extends AbsMobileFragment {

    protected abstract void onCancel();

    protected abstract void onOtherAccountClick(String orgCarrier, String usePhone);

    protected abstract void onCurrentPhoneClick(String orgCarrier, String usePhone);

    protected abstract void onOtherWayClick();

    protected abstract String getTitleKey();

    protected abstract String getCurrentPhoneKey();

    protected abstract String getOtherAccountKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            showNormalPage();
        }
    }

    /** No carrier number: the subclass opens its normal page. */
    protected void showNormalPage() {
    }

    protected void onCarrierResult(LGCarrierQueryResult result) {
    }

    protected void jumpTo(Fragment fragment) {
        replaceFragment(fragment);
    }

    protected void replaceTo(Fragment fragment) {
        switchFragment(fragment);
    }

    protected void notifyBindResult(int errorCode, String errorMsg, LoginType loginType) {
        onBindFail(errorCode, errorMsg, loginType);
    }

    protected void cancelSwitch(String errorMsg) {
        if (getActivity() != null) {
            Intent data = new Intent();
            data.putExtra("result_code", "switch_account");
            data.putExtra("error_code", -1004);
            data.putExtra("error_msg", errorMsg);
            getActivity().setResult(android.app.Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        onCancel();
        return true;
    }
}
