/*
 * Presents the login choice screen and turns each press into a login flow, a browser page or an
 * SMS-code fragment, but only once AppLog.getDid() returns a device id. Earlier presses are parked
 * in pendingClickType: handleClick posts -1000, handleMsg shows a loading dialog and schedules
 * -1001 after 2000 ms, and the listener from onCreate posts -1001 as soon as an id arrives. Login
 * results come back on mainHandler. There handleMsg finishes a guest login, retries a failed auto
 * login as a guest login, or shows the error. The login starters pass on the activity cached in
 * onActivityCreated.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.entity.AutoLoginRequest;
import com.ss.union.login.sdk.entity.LoginResponse;
import com.ss.union.login.sdk.model.UserLoginInfo;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.realname.RealNameManager;

public class LoginSelectFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    private TextView smsLoginButton;
    private TextView userServiceView;
    private TextView userAgreementView;
    private TextView visitorLoginButton;
    /**
     * Saved user read by startGuestLogin. It is kept so that a failed auto login can clear its
     * autoLogin flag and save it back.
     */
    private UserLoginInfo loginInfo;
    /**
     * Set in onCreate and flipped to true only by the AppData listener. Once it is true, a press
     * goes straight to dispatchClick.
     */
    private boolean hasDeviceId;
    public static final String TAG = "LoginSelectFragment";
    private TextView dyLoginButton;
    private TextView ttLoginButton;
    /**
     * Click type waiting for a device id. Only the latest press is kept, and the field may still
     * be null when -1001 arrives from the listener; dispatchClick then returns without acting.
     */
    private String pendingClickType;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments actionType keeps the value it already holds. With arguments, a
            // missing key defaults to action_type_login. The value is forwarded to the SMS-code
            // fragment.
            actionType = bundle.getString("action_type", "action_type_login");
        }
        // Without a device id the window_show event is postponed. The listener reports the id by
        // posting -1001, and handleMsg logs window_show there once it confirms the id.
        hasDeviceId = !StringUtils.isEmpty(AppLog.getDid());
        if (!hasDeviceId) {
            AppData.getInstance().addListener(new AppData.DataChangeListener() {
                @Override
                public void onDataChanged(String deviceId) {
                    // Empty ids are ignored, so only a real id releases a parked click.
                    if (!StringUtils.isEmpty(deviceId)) {
                        hasDeviceId = true;
                        mainHandler.sendEmptyMessage(-1001);
                    }

                }
            });
        } else {
            EventLogger.logEvent("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_tt_ss_login_select_layout"), container, false);
        ttLoginButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tt_login_btn"));
        dyLoginButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "dy_login_btn"));
        visitorLoginButton = contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "visitor_login_btn"));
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

    private void initListeners() {
        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("TOUTIAO_AUTH");
            }
        });
        dyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("DOUYIN_AUTH");
            }
        });

        visitorLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("GUEST");
            }
        });
        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("APP_CLOUD_MOBILE");
            }
        });

        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("user_agree");
            }
        });
        userServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick("phone_privacy");
            }
        });
    }


    /**
     * Routes every button press. With a device id it dispatches at once; otherwise it remembers
     * the type and starts the wait. Two quick presses while waiting post two -1000 messages, and
     * each schedules a delayed -1001. The first -1001 handled removes the rest, so only the last
     * remembered type is dispatched, and only once.
     */
    private void handleClick(String clickType) {
        if (!hasDeviceId) {
            pendingClickType = clickType;
            mainHandler.sendEmptyMessage(-1000);
        } else {
            dispatchClick(clickType);
        }
    }

    private void openPrivacyPolicy() {
        EventLogger.logEvent("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        openBrowser(LoginUrls.getClauseText(), getString(ResourceUtils.getInstance().getResourceId("string", "tt_ss_user_service_term")), 1);
    }

    private void openUserAgreement() {
        EventLogger.logEvent("Light_GAME", "click_button", "user_agreement", 0, 1L);
        openBrowser(LoginUrls.getDealUrl(), getString(ResourceUtils.getInstance().getResourceId("string", "tt_ss_user_agreement")), 1);
    }

    private void loginWithSms() {
        EventLogger.logEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        startSmsLogin();
    }

    private void loginAsGuest() {
        EventLogger.logEvent("Light_GAME", "click_login", "GUEST");
        startGuestLogin();
    }

    private void loginWithDouyin() {
        EventLogger.logEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        startDouyinAuth();
    }

    private void loginWithToutiao() {
        EventLogger.logEvent("Light_GAME", "click_login", "TOUTIAO_AUTH");
        startToutiaoAuth();
    }

    private void underlineText(TextView view) {
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    @Override
    public boolean isBackPressEnabled() {
        // In debug builds the back key is refused (false); in all other builds it is allowed.
        if (Logger.isDebug()) {
            return false;
        } else {
            return true;
        }
    }


    private void startToutiaoAuth() {
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // loginHelper comes from the base class. The code returned by the auth step is
                // exchanged through it, and the result is posted to mainHandler.
                if (loginHelper != null) {
                    loginHelper.loginNormal(
                            mainHandler, code, LoginConstants.LoginType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                showErrorToast(errorCode, message);
                EventLogger.logEvent("Light_GAME", "login_fail", "TOUTIAO_AUTH", "manual", errorCode, 1L);
            }
        });
    }

    private void startDouyinAuth() {
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                loginHelper.loginNormal(
                        mainHandler, code, LoginConstants.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                showErrorToast(errorCode, message);
                EventLogger.logEvent("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", errorCode, 2L);
            }
        });
    }

    /**
     * The loading dialog opened here is dismissed by handleMsg when a result arrives. A saved user
     * with autoLogin set is logged in again with its stored token, its login type and the current
     * device id. Otherwise, including when nothing was saved, a fresh guest login starts. Both
     * calls report to mainHandler.
     */
    private void startGuestLogin() {
        showLoadingDialog();
        loginInfo = AppData.getInstance().readUserFromSd(activity);
        if (loginInfo != null && loginInfo.autoLogin) {
            DebugLog.logAutoLoginSelect();
            EventLogger.logEvent("Light_GAME", "new_auto_login", "GUEST");
            LoginController.autoLogin(activity.getApplicationContext(), mainHandler, loginInfo.user.token,
                    loginInfo.user.login_type, AppLog.getDid());
        } else {
            DebugLog.logVisitorLoginSelect();
            LoginController.guestLogin(activity.getApplicationContext(), mainHandler);
        }
    }

    private void startSmsLogin() {
        // The SMS-code fragment gets index 1 (SwitchAccountFragment passes 5) and the current
        // actionType.
        addFragment(FragmentBuilder.forFragment(LGLoginBySmsCodeFragment.class).put("index", 1)
                .put("action_type", actionType).build());
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the fragment has left its activity are dropped, which also
        // keeps the getActivity() calls below non-null.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case -1000:
                showLoadingDialog();
                // The 2000 ms delay is the longest wait for a device id; an earlier -1001 from the
                // listener ends it sooner.
                mainHandler.sendMessageDelayed(Message.obtain(mainHandler, -1001), 2000L);
                break;
            case -1001:
                // Clears any other pending -1001, so the listener's message and the delayed one
                // never dispatch the same click twice. The id is checked again because the delayed
                // message arrives whether or not an id came.
                mainHandler.removeMessages(-1001);
                dismissLoadingDialog();
                if (StringUtils.isEmpty(AppLog.getDid())) {
                    showErrorToast(-25, "获取初始化信息失败,请稍后重试");
                } else {
                    dispatchClick(pendingClickType);
                    EventLogger.logEvent("Light_GAME", "window_show", "login");
                }
                break;
            case 10:
                // Only a LoginResponse payload is treated here as a finished guest login; any
                // other payload under what 10 goes to the base handler.
                if (msg.obj instanceof LoginResponse) {
                    dismissLoadingDialog();
                    LoginResponse response = (LoginResponse) msg.obj;
                    EventLogger.logEvent("Light_GAME", "login_success", "GUEST", "manual");
                    onLoginSuccess(response.user, "login");
                } else {
                    super.handleMsg(msg);
                }
                break;
            case 11:
                dismissLoadingDialog();
                if (msg.obj instanceof LoginResponse) {
                    handleGuestLoginFailure((LoginResponse) msg.obj);
                } else if (msg.obj instanceof AutoLoginRequest) {
                    // For error codes 10000, 10001 and 10010 the stored autoLogin flag is cleared
                    // and saved first, so the next guest press starts a plain guest login instead
                    // of reusing the stored token. A guest login then runs at once. Any other code
                    // is only shown. The failure is logged in both cases.
                    AutoLoginRequest failure = (AutoLoginRequest) msg.obj;
                    if (failure.errorCode == 10000
                            || failure.errorCode == 10001
                            || failure.errorCode == 10010) {
                        // 自动登录失败，游客登录
                        if (loginInfo != null) {
                            loginInfo.autoLogin = false;
                            AppData.getInstance().saveUserToSd(getActivity(), loginInfo);
                        }
                        LoginController.guestLogin(getActivity().getApplicationContext(), mainHandler);
                    } else {
                        showErrorToast(failure.errorCode, failure.errorMsg);
                    }
                    EventLogger.logEvent("Light_GAME", "login_fail", AbsMobileFragment.loginTypeToAuth(failure.loginType),
                            "manual", failure.errorCode, 6L, failure.logId);
                    DebugLog.logVisitorLoginAfterAutoFail(failure.errorCode, failure.errorMsg);
                } else {
                    super.handleMsg(msg);
                }
                break;
        }
    }


    /**
     * Error code 50000 starts real-name verification through RealNameManager instead of showing a
     * toast; any other code is shown with its message. The failure is logged first in both cases.
     */
    private void handleGuestLoginFailure(LoginResponse response) {
        int errorCode = response.errorCode;
        EventLogger.logEvent("Light_GAME", "login_fail", "GUEST", "manual", errorCode,
                6L, response.logId);
        if (errorCode == 50000) {
            RealNameManager.getInstance().startRealNameAuth(getActivity());
        } else {
            showErrorToast(response.errorCode, response.errorMsg);
        }
    }

    /**
     * Maps a click type to its action. Null or empty types return before the switch, which would
     * otherwise throw on null, and unknown types do nothing.
     */
    private void dispatchClick(String clickType) {
        logDebug("clickEventDispatch() click_type:" + clickType);
        if (StringUtils.isEmpty(clickType)) {
            return;
        }
        switch (clickType) {
            case "DOUYIN_AUTH":
                loginWithDouyin();
                break;
            case "TOUTIAO_AUTH":
                loginWithToutiao();
                break;
            case "GUEST":
                loginAsGuest();
                break;
            case "APP_CLOUD_MOBILE":
                loginWithSms();
                break;
            case "user_agree":
                openUserAgreement();
                break;
            case "phone_privacy":
                openPrivacyPolicy();
                break;
            default:
                break;
        }
    }

}
