/*
 * Shows a screen that offers a one-tap login for a mobile number passed in as an argument, or a
 * way to change that number. onCreate reads the number and an action type from the arguments.
 * onCreateView shows the number in the phone view, and the click listeners use both values. The
 * login button looks up a token stored in the shared prefs under that number; if one is found, it
 * loads that user into AppData and starts LoginController.autoLogin with AppData's token, login
 * type and the AppLog device id. The modify button opens LGLoginBySmsCodeFragment with the same
 * action type.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

public class SwitchSmsLoginFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    private TextView loginButton;
    private TextView modifyButton;
    private TextView phoneView;
    private Activity activity;
    private String mobile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mobile stays null and the inherited actionType keeps its current
        // value; a missing "action_type" key falls back to "action_type_switch".
        Bundle args = getArguments();
        if (args != null) {
            mobile = args.getString("mobile", "");
            actionType = args.getString("action_type", "action_type_switch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_tt_ss_switch_sms_login_layout"), container, false);
        loginButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_login"));
        modifyButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "tv_modify"));
        phoneView = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "phone"));
        // A null or empty number leaves the layout's own text in the phone view.
        if (!StringUtils.isEmpty(mobile)) {
            phoneView.setText(mobile);
        }
        initListeners();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    private void initListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored token for this mobile number allows logging in without an SMS code
                String token = AppData.getInstance().getPrefs().getString(mobile, "");
                // When no token is stored under this number, the click makes no login request and
                // only reaches the debug log call below.
                if (!StringUtils.isEmpty(token)) {
                    // The token and login type passed to autoLogin are read from AppData after
                    // this call, so they follow whatever loadUser put there.
                    AppData.getInstance().loadUser(token);
                    EventLogger.logEvent("Light_GAME", "new_auto_login", "APP_CLOUD_MOBILE");
                    // Passes the application context rather than the activity, together with the
                    // inherited mainHandler.
                    LoginController.autoLogin(getActivity().getApplicationContext(),
                            mainHandler,
                            AppData.getInstance().getToken(),
                            AppData.getInstance().getLoginType(),
                            AppLog.getDid()
                    );
                }
                // Runs on every click, whether or not a token was found.
                DebugLog.logAutoLoginSwitchAccount();
            }

        });
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes index 8 and the current actionType, so changing the number continues with
                // the same action type this screen was opened with.
                addFragment(FragmentBuilder.forFragment(LGLoginBySmsCodeFragment.class)
                        .putInt("index", 8)
                        .putString("action_type", actionType)
                        .build());
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        // Returns true and takes no other action.
        return true;
    }
}
