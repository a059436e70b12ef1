/*
 * Shows the account-switch screen, where each of three login ways can be started from its label or
 * its icon, and the close button ends the host activity with a cancel result. The two auth flows
 * exchange the returned code through loginHelper, which they create on first use, and post the
 * outcome to mainHandler. The SMS way chooses between a remembered-number fragment and a plain
 * SMS-code fragment based on stored state.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.login.LoginManager;

public class SwitchAccountFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {

    public static final String TAG = "SwitchAccountFragment";

    /**
     * Host activity cached in onActivityCreated. The auth flows and finishWithCancel use it, while
     * the lazy LoginController creation uses getActivity().
     */
    private Activity activity;
    private TextView smsLoginButton;
    private TextView userServiceView;
    private TextView userAgreementView;
    private TextView dyLoginButton;
    private TextView ttLoginButton;
    private ImageView smsLoginIcon;
    private ImageView ttLoginIcon;
    private ImageView dyLoginIcon;
    private ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // actionType defaults to action_type_switch only when arguments exist, and it is
            // passed on to whichever SMS fragment loginWithSms opens. The window_show event is
            // logged on every onCreate.
            actionType = bundle.getString("action_type", "action_type_switch");
        }
        EventLogger.logEvent("Light_GAME", "window_show", "switch_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_tt_ss_switch_account_layout"), container, false);
        closeButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "btn_close"));
        smsLoginIcon = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "sms_login_btn_iv"));
        ttLoginIcon = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tt_login_btn_iv"));
        dyLoginIcon = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "dy_login_btn_iv"));
        ttLoginButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tt_login_btn"));
        dyLoginButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "dy_login_btn"));
        smsLoginButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "sms_login_btn"));
        userAgreementView = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "btn_user_agreement"));
        userServiceView = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "btn_user_service"));
        underlineText(userAgreementView);
        underlineText(userServiceView);
        initListeners();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }
    }

    /**
     * The label and icon of each login way call the same method, so both behave the same. The two
     * link views log with value 2L before opening the browser.
     */
    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "close_switch_account_window");
                finishWithCancel();
            }
        });

        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithToutiao();
            }
        });
        ttLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithToutiao();
            }
        });
        dyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithDouyin();
            }
        });
        dyLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithDouyin();
            }
        });

        smsLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithSms();
            }
        });
        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithSms();
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "user_agreement", 0, 2L);
                openBrowser(LoginUrls.getDealUrl(), getString(ResourceUtils.getInstance().getResourceId("string", "tt_ss_user_agreement")), 5);
            }
        });
        userServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "phone_privacy", 0, 2L);
                openBrowser(LoginUrls.getClauseText(), getString(ResourceUtils.getInstance().getResourceId("string", "tt_ss_user_service_term")), 1);
            }
        });
    }

    private void loginWithToutiao() {
        EventLogger.logEvent("Light_GAME", "switch_account", "TOUTIAO_AUTH");
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // loginHelper is created here, on getActivity(), when the base class holds none,
                // so the code can be exchanged and the result posted to mainHandler.
                if (loginHelper == null) {
                    loginHelper = new LoginController(getActivity());
                }
                loginHelper.loginNormal(
                        mainHandler, code, LoginConstants.LoginType.LOGIN_TYPE_TT);
            }

            @Override
            public void onFail(int errorCode, String message) {
                showErrorToast(errorCode, message);
                // A failure of the auth step itself is shown and logged as switch_fail with value
                // 1L (2L in the other flow).
                EventLogger.logEvent("Light_GAME", "switch_fail", "TOUTIAO_AUTH", "manual", errorCode, 1L);
            }
        });
    }

    private void loginWithDouyin() {
        EventLogger.logEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // Same lazy creation as in loginWithToutiao.
                if (loginHelper == null) {
                    loginHelper = new LoginController(getActivity());
                }
                loginHelper.loginNormal(
                        mainHandler, code, LoginConstants.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                showErrorToast(errorCode, message);
                EventLogger.logEvent("Light_GAME", "switch_fail", "DOUYIN_AUTH", "manual", errorCode, 2L);
            }
        });
    }

    private void loginWithSms() {
        EventLogger.logEvent("Light_GAME", "switch_account", "APP_CLOUD_MOBILE");
        // The remembered-number path needs all three: a logged-in state, a non-empty last mobile,
        // and a non-empty token stored in the prefs under that mobile as key. With lastMobile
        // empty, the token is never looked up (null) and the plain SMS-code fragment opens. With a
        // mobile but no saved entry, getString returns "" and the same fragment opens.
        boolean isLogged = AppData.getInstance().isLoggedIn();
        String lastMobile = AppData.getInstance().getLastMobile();
        String token = !StringUtils.isEmpty(lastMobile) ? AppData.getInstance().getPrefs().getString(lastMobile, "")
                : null;
        if (!isLogged || StringUtils.isEmpty(lastMobile) || StringUtils.isEmpty(token)) {
            logDebug("smsLogin() switch sms login");
            addFragment(FragmentBuilder.forFragment(LGLoginBySmsCodeFragment.class)
                    .put("index", 5)
                    .put("action_type", actionType).build());
        } else {
            logDebug("smsLogin() switch remember login mobile:" + lastMobile);
            // Only this branch passes the mobile, so SwitchSmsLoginFragment can start from the
            // remembered number. Both branches pass index 5 and actionType.
            addFragment(FragmentBuilder.forFragment(SwitchSmsLoginFragment.class)
                    .put("index", 5)
                    .put("action_type", actionType).put("mobile", lastMobile).build());
        }
    }

    private void underlineText(TextView view) {
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    /**
     * The cancel travels in the extras, not in the result code: RESULT_OK is set together with the
     * CANCEL_SWITCH error code and message and result_code switch_account. Nothing happens when
     * the activity is already finishing, so a second close does not overwrite the result.
     */
    private void finishWithCancel() {
        if (!activity.isFinishing()) {
            Intent data = new Intent();
            data.putExtra("error_code", LGAccountSwitchResult.CANCEL_SWITCH.getError_code());
            data.putExtra("error_msg", LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
            data.putExtra("result_code", "switch_account");
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public boolean isBackPressEnabled() {
        return true;
    }

}
