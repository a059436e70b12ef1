/*
 * Fills the one-key page from a service object. In onActivityCreated, the callback passed to its
 * first method yields a masked phone and a carrier, which onCarrierResult displays; a missing
 * service or an error leads to showNormalPage. The login button runs a second callback, whose
 * token and carrier are posted to preauthLogin, and handleMsg turns the reply's code into a phone
 * sign-in. carrierResult, set once a result arrives, is what the other-account, protocol and
 * fallback handlers read. Subclasses decide the texts and what cancel, other account, other way
 * and the fallback do.
 */
package com.ss.union.login.sdk.login.onekey;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.platform.onekey.g;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.constants.LoginConstants.LoginType;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-key page: asks the carrier (one-key SDK) for the SIM's masked number and carrier and
 * offers to sign in, bind or switch with it. The carrier's token goes to the server's preauth_login,
 * whose code signs in as a phone account (LoginController), as the SMS page's code does. Without
 * a carrier answer the normal page is shown instead.
 */
public abstract class OneKeyBaseFragment extends AbsMobileFragment {
    /**
     * What code given to postForm for the preauth request; handleMsg keeps only this what and
     * forwards the rest.
     */
    private static final int MSG_PREAUTH = 30;

    private View contentView;
    /**
     * Null until onCarrierResult runs; the handlers that pass its carrier and phone read it after
     * that.
     */
    private LGCarrierQueryResult carrierResult;

    protected abstract void onCancel();

    protected abstract void onOtherAccountClick(String orgCarrier, String usePhone);

    /** The carrier gave no token for the number shown. */
    protected abstract void onCurrentPhoneClick(String orgCarrier, String usePhone);

    protected abstract void onOtherWayClick();

    protected abstract String getTitleKey();

    protected abstract String getCurrentPhoneKey();

    protected abstract String getOtherAccountKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceUtils.getInstance().getLayoutId("lg_onekey_login_layout"), container, false);
        ((TextView) findView("lg_onekey_title")).setText(getResString(getTitleKey()));
        ((TextView) findView("lg_onekey_login_btn")).setText(getResString(getCurrentPhoneKey()));
        ((TextView) findView("lg_onekey_other_account")).setText(getResString(getOtherAccountKey()));
        findView("lg_onekey_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        findView("lg_onekey_login_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithCarrierToken();
            }
        });
        findView("lg_onekey_other_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherAccountClick(carrierResult.getCarrier(), carrierResult.getPhone());
            }
        });
        findView("lg_onekey_other_way").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherWayClick();
            }
        });
        findView("lg_onekey_protocol").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(carrierResult.getCarrierProtocolUrl(), carrierResult.getCarrierProtocol(), 1);
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        g service = com.bytedance.sdk.account.platform.b.c.a();
        // With no service object there is nothing to query, so the normal page is shown straight
        // away.
        if (service == null) {
            showNormalPage();
            return;
        }
        showLoadingDialog();
        service.a(getActivity(), new g.Callback() {
            @Override
            public void onSuccess(String maskedPhone, String carrier) {
                // Callbacks can arrive after the fragment is detached; isAdded guards the dialog
                // and view work.
                if (isAdded()) {
                    dismissLoadingDialog();
                    onCarrierResult(LGCarrierQueryResult.parse(maskedPhone, carrier));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isAdded()) {
                    dismissLoadingDialog();
                    logDebug("carrier query failed " + errorCode + " " + errorMsg);
                    showNormalPage();
                }
            }
        });
    }

    /** Shows the number and the carrier's terms. */
    protected void onCarrierResult(LGCarrierQueryResult result) {
        // Stored before the views are filled; lg_onekey_content stays hidden until this runs.
        carrierResult = result;
        ((TextView) findView("lg_onekey_phone")).setText(result.getPhone());
        ((TextView) findView("lg_onekey_carrier")).setText(result.getCarrierTitle());
        ((TextView) findView("lg_onekey_protocol")).setText(result.getCarrierProtocol());
        findView("lg_onekey_content").setVisibility(View.VISIBLE);
    }

    /** The carrier can't be asked; subclasses go on to their normal page. */
    protected void showNormalPage() {
        // The base version only logs. It is reached when no service exists or its query reports an
        // error.
        logDebug("one-key login unavailable, normal page");
    }

    private void loginWithCarrierToken() {
        // Looked up again at click time; if none is returned, onCurrentPhoneClick gets the
        // displayed carrier and number instead of a token.
        g service = com.bytedance.sdk.account.platform.b.c.a();
        if (service == null) {
            onCurrentPhoneClick(carrierResult.getCarrier(), carrierResult.getPhone());
            return;
        }
        showLoadingDialog();
        service.b(getActivity(), new g.Callback() {
            @Override
            public void onSuccess(String token, String carrier) {
                // Token, carrier and device id form the preauth request; the loading dialog shown
                // above stays up until handleMsg dismisses it on failure.
                List<NameValuePair> params = new ArrayList<>();
                params.add(new NameValuePair("token", token));
                params.add(new NameValuePair("carrier", carrier));
                params.add(new NameValuePair("device_id", AppLog.getDid()));
                postForm(MSG_PREAUTH, LoginUrls.preauthLogin, params);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isAdded()) {
                    dismissLoadingDialog();
                    // Any token error falls back to onCurrentPhoneClick with the number already
                    // shown.
                    onCurrentPhoneClick(carrierResult.getCarrier(), carrierResult.getPhone());
                }
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // Other whats go to the superclass before the activity check, so only the preauth reply is
        // dropped once detached.
        if (msg.what != MSG_PREAUTH) {
            super.handleMsg(msg);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        JSONObject reply = (JSONObject) msg.obj;
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        // Fails when there is no data object or the message is not "success". The toast gets
        // data's error_code and description, or -18 and no text when data is missing.
        if (data == null || !"success".equals(reply.optString("message"))) {
            dismissLoadingDialog();
            showErrorToast(data == null ? -18 : data.optInt("error_code"), data == null ? null : data.optString("description"));
            return;
        }
        // The server's code signs in the same way as on the SMS page.
        signInWithPhoneCode(data.optString("code"));
    }

    @Override
    public boolean onBackPressed() {
        // Back acts like the close button and is always consumed.
        onCancel();
        return true;
    }

    /** Opens the page in place of this one. */
    protected void jumpTo(Fragment fragment) {
        switchFragment(fragment);
    }

    /** Opens the page over this one; back returns here. */
    protected void replaceTo(Fragment fragment) {
        replaceFragment(fragment);
    }

    protected void notifyBindResult(int errorCode, String errorMsg, LoginType loginType) {
        onBindFail(errorCode, errorMsg, loginType);
    }

    private View findView(String name) {
        return contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", name));
    }

    private String getResString(String name) {
        return ResourceUtils.getInstance().getString(name);
    }
}
