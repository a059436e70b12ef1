/*
 * Offers a visitor account three ways to bind to a real account: two authorization flows through
 * LoginManager, or an SMS code. Each bind path has an icon and a text label, and both are wired to
 * the same method, so the two targets behave the same. The authorization paths take the auth code
 * from the LoginManager callback and pass it to loginHelper.bindAccount, together with
 * bindHandler, a login type and AppData's open id. On failure they show a toast and report a
 * bind_fail event. The SMS path instead adds LGLoginBySmsCodeFragment with the "action_type_bind"
 * action type. The close button and the back key both log a click and report a failed bind through
 * onBindFail.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.login.LoginManager;

public class VisitorBindFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    public static final String TAG = "VisitorBindFragment";
    private ImageView closeButton;
    private ImageView ttBindButton;
    private ImageView dyBindButton;
    private ImageView smsBindButton;
    private TextView userAgreementView;
    private TextView userServiceView;
    private TextView ttBindTextView;
    private TextView dyBindTextView;
    private TextView smsBindTextView;
    private Activity activity;
    /**
     * Passed to loginHelper.bindAccount; it is created in onActivityCreated and wraps this
     * fragment as its MessageHandler.MessageCallback.
     */
    protected SafeHandler bindHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_tt_ss_bind_account_layout"), container, false);
        closeButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_close"));
        ttBindButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_bind_btn"));
        dyBindButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "dy_bind_btn"));
        smsBindButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_bind_btn"));
        ttBindTextView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tt_bind_tv"));
        dyBindTextView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "dy_bind_tv"));
        smsBindTextView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_bind_tv"));
        userAgreementView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_user_agreement"));
        userServiceView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_user_service"));
        // Both legal links are drawn underlined before the listeners are attached.
        underlineText(userAgreementView);
        underlineText(userServiceView);
        initListeners();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }

        // Created only after an activity is confirmed; if getActivity() returned null, both the
        // handler and the window_show event are skipped.
        bindHandler = new SafeHandler(this);
        trackEvent("window_show", "bind_account");
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBind();

            }
        });
        // Icon and label share one method per bind path, so a change to a bind flow belongs in
        // that method rather than in the listeners.
        ttBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindToutiao();
            }
        });
        dyBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDouyin();
            }
        });
        smsBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindSms();
            }
        });
        ttBindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindToutiao();
            }
        });
        dyBindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDouyin();
            }
        });
        smsBindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindSms();
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both link clicks log with the extra arguments 0 and 3L, then open the URL in a
                // browser titled with a string resource, passing 7 as the last argument.
                EventLogger.logEvent("Light_GAME", "click_button", "user_agreement", 0, 3L);
                openBrowser(LoginUrls.getDealUrl(), getString(ResourceUtils.getInstance().getIdentifier("string", "tt_ss_user_agreement")), 7);
            }
        });
        userServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "phone_privacy", 0, 3L);
                openBrowser(LoginUrls.getClauseText(), getString(ResourceUtils.getInstance().getIdentifier("string", "tt_ss_user_service_term")), 7);
            }
        });

    }

    // Binds the visitor account through Toutiao authorization
    private void bindToutiao() {
        // The click is logged before authorization starts, so it is recorded even when
        // authorization later fails.
        trackEvent("click_bind", "TOUTIAO_AUTH");
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authCode) {
                // The success path reports no event here; only the failure path calls
                // reportBindEvent.
                loginHelper.bindAccount(bindHandler, LoginConstants.LoginType.LOGIN_TYPE_TT,
                        AppData.getInstance().getOpenId(), authCode);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                showErrorToast(errorCode, errorMsg);
                // The last argument is 1L here and 2L in the loginWithDouyin path, which tells the
                // two failure reports apart.
                reportBindEvent("bind_fail", errorCode, LoginConstants.LoginType.LOGIN_TYPE_TT, 1L);

            }
        });

    }

    // Binds the visitor account through Douyin authorization
    private void bindDouyin() {
        trackEvent("click_bind", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authCode) {
                loginHelper.bindAccount(bindHandler, LoginConstants.LoginType.LOGIN_TYPE_DY,
                        AppData.getInstance().getOpenId(), authCode);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                showErrorToast(errorCode, errorMsg);
                reportBindEvent("bind_fail", errorCode, LoginConstants.LoginType.LOGIN_TYPE_DY, 2L);
            }
        });
    }

    private void bindSms() {
        // Unlike the other two paths, SMS binding needs no authorization first; it opens the code
        // entry screen with index 1 and the bind action type.
        logDebug("smsBind()");
        trackEvent("click_bind", "APP_CLOUD_MOBILE");
        addFragment(FragmentBuilder.forFragment(LGLoginBySmsCodeFragment.class)
                .putInt("index", 1)
                .putString("action_type", "action_type_bind")
                .build());
    }

    private void underlineText(TextView textView) {
        // Paint.setFlags replaces every existing paint flag with the underline flag alone, which
        // also clears anti-aliasing, so the next line turns anti-aliasing back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    @Override
    public boolean onBackPressed() {
        // The back key and the close button share cancelBind; true is returned afterwards.
        cancelBind();
        return true;
    }

    private void cancelBind() {
        trackEvent("click_button", "close_bind_account_window");
        // Reports the cancel through the inherited onBindFail, with code -1004, a fixed message
        // and null as the last argument.
        onBindFail(-1004, "\u53d6\u6d88\u7ed1\u5b9a", null);
    }

    private void trackEvent(String scene, String eventType) {
        // Every event in this fragment is logged under "Light_GAME", with scene and eventType
        // passed as the second and third arguments.
        EventLogger.logEvent("Light_GAME", scene, eventType);
    }

}
