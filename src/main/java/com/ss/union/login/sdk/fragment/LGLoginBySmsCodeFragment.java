/*
 * Drives a phone sign-in in two server round trips: the number, built from the chosen area code
 * and the typed digits, is posted to request a code, and when the code field reports its text
 * finished, the same number plus that code and the device id is posted again. Both replies come
 * back to handleMsg under their own what. handleMsg shows errors and reveals a captcha row when a
 * failed reply carries one. It starts a 60-second resend lock after a code is sent, and finally
 * hands the returned code to signInWithPhoneCode. The area label, the phone length limit and
 * getMobile all read the same area value, so changing the area updates all three.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.PhoneNumberUtil;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.entity.CaptchaRequest;
import com.ss.union.login.sdk.login.area.AreaSelectFragment;
import com.ss.union.login.sdk.model.AreaCode;
import com.ss.union.login.sdk.model.CountryInfo;
import com.ss.union.login.sdk.support.CountdownTimer;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.views.VerifyCodeEditText;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS-code login (or bind, for action_type_bind): pick the area code, send a code to the phone
 * (with a captcha when the server asks for one), enter the code; the open platform turns phone and
 * code into an auth code, which signs in like the other open-platform logins.
 */
public class LGLoginBySmsCodeFragment extends AbsMobileFragment implements AbsMobileContainerFragment.AreaSelectListener {

    /**
     * What codes passed to postForm for the send-code and authorize requests and matched again in
     * handleMsg; any other what is forwarded to super.handleMsg, so these values decide which
     * replies this class keeps.
     */
    private static final int MSG_CODE_SENT = 20;
    private static final int MSG_AUTHORIZED = 21;

    /**
     * Current area; it starts at +86 and is replaced only by a non-null selection in
     * onAreaSelected. getMobile puts its phoneCode in front of the digits.
     */
    private AreaCode area = new AreaCode("中国大陆", "+86");
    private TextView areaView;
    private EditText phoneView;
    private View captchaLayout;
    private TextView captchaView;
    private EditText captchaInput;
    private TextView sendCodeView;
    private VerifyCodeEditText codeView;
    private TextView errorView;
    /**
     * Built with a zero start and length in onCreateView; the restart call in handleMsg begins the
     * 60-second lock on the send button.
     */
    private CountdownTimer countdownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getInstance().getLayoutId("lg_tt_ss_login_by_sms_code"), container, false);
        areaView = view.findViewById(getId("lg_sms_area_code"));
        phoneView = view.findViewById(getId("lg_sms_phone"));
        captchaLayout = view.findViewById(getId("lg_sms_captcha_layout"));
        captchaView = view.findViewById(getId("lg_sms_captcha"));
        captchaInput = view.findViewById(getId("lg_sms_captcha_input"));
        sendCodeView = view.findViewById(getId("lg_sms_send_code"));
        codeView = view.findViewById(getId("lg_sms_code"));
        errorView = view.findViewById(getId("lg_sms_error"));
        codeView.initStyle(new VerifyCodeEditText.VerifyCodeEditTextParams());
        // The label and the phone length limit are set from the default area before any area is
        // picked.
        areaView.setText(area.phoneCode);
        PhoneNumberUtil.setPhoneMaxLength(phoneView, new CountryInfo(area.phoneCode));
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaSelect();
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new captcha; handleMsg checks for a CaptchaRequest object before
                // anything else, whatever its what.
                loginHelper.requestCaptcha(mainHandler, 24);
            }
        });
        codeView.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String code) {
                // Finishing the code input is what submits it; the page has no separate confirm
                // button.
                authorize(code);
            }
        });
        view.findViewById(getId("lg_sms_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        countdownTimer = new CountdownTimer(0L, 0, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long remainSeconds) {
                // While time remains the button is disabled and shows the seconds, e.g. 42 gives
                // "42s"; at 0 or below it is enabled and shows the send-code text again.
                sendCodeView.setEnabled(remainSeconds <= 0);
                sendCodeView.setText(remainSeconds <= 0 ? ResourceUtils.getInstance().getString("lg_sms_send_code")
                        : remainSeconds + "s");
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopped before the view goes, so the tick listener no longer writes to sendCodeView.
        countdownTimer.stop();
        super.onDestroyView();
    }

    private static int getId(String name) {
        return ResourceUtils.getInstance().getResourceId("id", name);
    }

    private void showAreaSelect() {
        // Fixed list of four areas offered to the picker; no other code can be chosen.
        ArrayList<AreaCode> areas = new ArrayList<>();
        areas.add(new AreaCode("中国大陆", "+86"));
        areas.add(new AreaCode("中国香港", "+852"));
        areas.add(new AreaCode("中国澳门", "+853"));
        areas.add(new AreaCode("中国台湾", "+886"));
        AreaSelectFragment fragment = AreaSelectFragment.newInstance(
                ResourceUtils.getInstance().getString("lg_login_area_login_game"), areas, true);
        fragment.setListener(this);
        addFragment(fragment);
    }

    @Override
    public void onAreaSelected(AreaCode selected, boolean closed, boolean back) {
        // A null selection, e.g. on close or back, keeps the previous area and length limit.
        if (selected != null) {
            area = selected;
            areaView.setText(area.phoneCode);
            PhoneNumberUtil.setPhoneMaxLength(phoneView, new CountryInfo(area.phoneCode));
        }
    }

    /**
     * Returns the full number, or null when the digit count fails the area's length check. Spaces
     * are removed first, so "138 0013 8000" under +86 becomes "+8613800138000" if the length
     * passes. When isTaiwanRegion matches the area, the digits go through removeLeadingZero before
     * the prefix is added.
     */
    private String getMobile() {
        CountryInfo country = new CountryInfo(area.phoneCode);
        String phone = phoneView.getText().toString().replace(" ", "");
        if (!PhoneNumberUtil.isPhoneNumberLengthValid(country, phone)) {
            return null;
        }
        if (PhoneNumberUtil.isTaiwanRegion(country)) {
            phone = PhoneNumberUtil.removeLeadingZero(phone);
        }
        return area.phoneCode + phone;
    }

    private void sendCode() {
        List<NameValuePair> params = phoneParams();
        if (params == null) {
            return;
        }
        // The captcha is sent only while its row is visible. The row appears after a failed reply
        // carries a captcha, and a successful send hides it again, so later requests go without
        // it.
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            params.add(new NameValuePair("captcha", captchaInput.getText().toString()));
        }
        EventLogger.logEvent("Light_GAME", "click_button", "send_code");
        postForm(MSG_CODE_SENT, LoginUrls.sendCode, params);
    }

    private void authorize(String code) {
        List<NameValuePair> params = phoneParams();
        if (params == null) {
            return;
        }
        params.add(new NameValuePair("code", code));
        params.add(new NameValuePair("device_id", AppLog.getDid()));
        // The loading dialog shown here is dismissed by handleMsg when the reply fails.
        showLoadingDialog();
        postForm(MSG_AUTHORIZED, LoginUrls.smsAuthorize, params);
    }

    /** client_key and the full number, or null (the error shown) when the number is not valid. */
    private List<NameValuePair> phoneParams() {
        String mobile = getMobile();
        if (mobile == null) {
            showError(ResourceUtils.getInstance().getString("lg_sms_phone_invalid"));
            return null;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("client_key", GameSdk.getInstance().getClientKey()));
        params.add(new NameValuePair("mobile", mobile));
        return params;
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMsg(Message msg) {
        // Drops replies once the fragment has no activity, so no view is touched after it is
        // detached.
        if (getActivity() == null) {
            return;
        }
        // Captcha replies are recognised by type, not by what: what 10 puts the new captcha text
        // in place, and any other what shows the request's error message.
        if (msg.obj instanceof CaptchaRequest) {
            CaptchaRequest request = (CaptchaRequest) msg.obj;
            if (msg.what == 10) {
                captchaView.setText(request.newCaptcha);
            } else {
                showError(request.errorMsg);
            }
            return;
        }
        if (msg.what != MSG_CODE_SENT && msg.what != MSG_AUTHORIZED) {
            super.handleMsg(msg);
            return;
        }
        JSONObject reply = (JSONObject) msg.obj;
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        // A reply counts as failed when it is missing, has no data object, or its message is not
        // "success".
        if (reply == null || data == null || !"success".equals(reply.optString("message"))) {
            dismissLoadingDialog();
            // The error text is data's description, or error_msg when description is absent; when
            // that is empty or data is missing, the generic network message is shown.
            String error = data == null ? null : data.optString("description", data.optString("error_msg"));
            showError(TextUtils.isEmpty(error) ? ResourceUtils.getInstance().getString("game_sdk_network_error_tips") : error);
            if (data != null && !TextUtils.isEmpty(data.optString("captcha"))) {
                captchaLayout.setVisibility(View.VISIBLE);
                captchaView.setText(data.optString("captcha"));
            }
            // Only a failed authorize marks the code input as wrong; a failed send leaves it
            // alone.
            if (msg.what == MSG_AUTHORIZED) {
                codeView.setError();
            }
            return;
        }
        errorView.setVisibility(View.GONE);
        // Code sent: hide the captcha row, lock resend for 60 seconds from now and move focus to
        // the code input.
        if (msg.what == MSG_CODE_SENT) {
            captchaLayout.setVisibility(View.GONE);
            countdownTimer.restart(System.currentTimeMillis(), 60);
            codeView.requestInputFocus();
        } else {
            // Binding logs no login event; both paths pass the server's code to
            // signInWithPhoneCode.
            if (!"action_type_bind".equals(actionType)) {
                EventLogger.logEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
            }
            signInWithPhoneCode(data.optString("code"));
        }
    }
}
