/*
 * Each page gets a LoginController, the app's shared preferences and a main-looper SafeHandler
 * that holds the page weakly. Login calls and postForm report back through that handler into
 * handleMsg. A handled login or bind result first dismisses the loading dialog, then either
 * finishes with the user or fails. A bind failure also finishes the activity with its error, while
 * a login failure only shows a toast and logs an event. The other helpers move between
 * MobileActivity's pages and set error results.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.constants.LoginConstants.LoginType;
import com.ss.union.login.sdk.entity.AutoLoginRequest;
import com.ss.union.login.sdk.entity.BindRequest;
import com.ss.union.login.sdk.entity.NormalLoginRequest;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.support.ActivityFinisher;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONObject;

import java.util.List;

/**
 * Base of the pages shown in MobileActivity. Login, bind and auto-login results (what 10 / 11 on
 * mainHandler) end here: a user is saved and handed back to the game as the activity result
 * {result_code, error_code, error_msg, user}.
 */
public abstract class AbsMobileFragment extends Fragment implements SafeHandler.Callback {

    /**
     * Read from the action_type argument. action_type_bind makes signInWithPhoneCode bind instead
     * of log in, and the value also picks the result code.
     */
    protected String actionType;
    /**
     * Built at construction on the main looper, so handleMsg always runs on the main thread.
     */
    protected SafeHandler mainHandler = new SafeHandler(this);
    protected LoginController loginHelper;
    protected SharedPreferences sharedPreferences;
    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHelper = new LoginController(getActivity());
        sharedPreferences = AppData.getInstance().getPrefs();
        if (getArguments() != null) {
            // An absent key keeps the current value instead of setting null.
            actionType = getArguments().getString("action_type", actionType);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the page.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies from postForm carry a JSONObject or null, not a LoginConstants, so this method
        // drops them; a subclass that posts forms must handle those messages itself.
        if (getActivity() == null || !(msg.obj instanceof LoginConstants)) {
            return;
        }
        dismissLoadingDialog();
        LoginConstants request = (LoginConstants) msg.obj;
        // What 10 counts as success only with a user. What 10 without a user falls through to the
        // failure path, like any other what.
        if (msg.what == 10) {
            User user = null;
            if (request instanceof NormalLoginRequest) {
                user = ((NormalLoginRequest) request).user;
            } else if (request instanceof AutoLoginRequest) {
                user = ((AutoLoginRequest) request).user;
            } else if (request instanceof BindRequest) {
                user = ((BindRequest) request).user;
            }
            if (user != null) {
                // A bind result always reports visitor_bind and logs no login_success event.
                if (request instanceof BindRequest) {
                    onLoginSuccess(user, "visitor_bind");
                } else {
                    EventLogger.logEvent("Light_GAME", "login_success", loginTypeToAuth(request.loginType), "manual");
                    onLoginSuccess(user, getResultCode());
                }
                return;
            }
        }
        // A failed bind closes the page with its error; a failed login leaves the page open.
        if (request instanceof BindRequest) {
            onBindFail(request.errorCode, request.errorMsg, request.loginType);
        } else {
            showErrorToast(request.errorCode, request.errorMsg);
            EventLogger.logEvent("Light_GAME", "login_fail", loginTypeToAuth(request.loginType), "manual",
                    request.errorCode, request.logId);
        }
    }

    private String getResultCode() {
        if ("action_type_switch".equals(actionType)) {
            // action_type_switch gives switch_account and action_type_bind gives visitor_bind;
            // anything else, or null, gives login.
            return "switch_account";
        } else if ("action_type_bind".equals(actionType)) {
            return "visitor_bind";
        }
        return "login";
    }

    /**
     * Saves the user and returns it to the game.
     */
    protected void onLoginSuccess(User user, String resultCode) {
        FragmentActivity activity = getActivity();
        // A detached page or a null user returns before anything is stored.
        if (activity == null || user == null) {
            return;
        }
        AppData.getInstance().updateUser(user, true);
        Intent data = new Intent();
        data.putExtra("result_code", resultCode);
        data.putExtra("error_code", 0);
        data.putExtra("error_msg", "success");
        data.putExtra("user", user);
        finishWithResult(data);
    }

    protected void onBindFail(int errorCode, String errorMsg, LoginType loginType) {
        // Logged with a duration of 0 before the page closes.
        reportBindEvent("bind_fail", errorCode, loginType, 0L);
        Intent data = new Intent();
        data.putExtra("result_code", "visitor_bind");
        data.putExtra("error_code", errorCode);
        data.putExtra("error_msg", errorMsg);
        finishWithResult(data);
    }

    void finishWithResult(Intent data) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // RESULT_OK is used for failures too; error_code, which is 0 on success, tells them
            // apart.
            activity.setResult(Activity.RESULT_OK, data);
            ActivityFinisher.finish(activity, true, false);
        }
    }

    /**
     * Hands an error to the game as the page's result without closing the page.
     */
    protected void notifyError(int errorCode, String errorMsg, String resultCode) {
        // Only sets the result. It reaches the caller when the activity later finishes, and a
        // later setResult replaces it.
        Intent data = new Intent();
        data.putExtra("result_code", resultCode);
        data.putExtra("error_code", errorCode);
        data.putExtra("error_msg", errorMsg);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    protected void cancelLogin(String errorMsg) {
        finishWithError("login", errorMsg);
    }

    protected void cancelSwitch(String errorMsg) {
        finishWithError("switch_account", errorMsg);
    }

    private void finishWithError(String resultCode, String errorMsg) {
        // Cancels carry error code -1004 and close through Activity.finish directly rather than
        // ActivityFinisher.
        notifyError(-1004, errorMsg, resultCode);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The open platform's code for a phone (SMS or carrier): binds the guest for
     * action_type_bind, otherwise signs in as a phone account.
     */
    protected void signInWithPhoneCode(String code) {
        if ("action_type_bind".equals(actionType)) {
            // Binding sends the current open id from AppData along with the code.
            loginHelper.bindAccount(mainHandler, LoginType.LOGIN_TYPE_CLOUD_PHONE, AppData.getInstance().getOpenId(), code);
        } else {
            loginHelper.loginNormal(mainHandler, code, LoginType.LOGIN_TYPE_CLOUD_PHONE);
        }
    }

    /**
     * Posts a form off the main thread; the parsed reply (null when none came) comes back to
     * handleMsg with the given what.
     */
    protected void postForm(int what, String url, List<NameValuePair> params) {
        // The task holds the handler strongly until it runs.
        new JsonReplyTask(mainHandler, what, url, params).enqueue();
    }

    protected void reportBindEvent(String event, int errorCode, LoginType loginType, long duration) {
        EventLogger.logEvent("Light_GAME", event, loginTypeToAuth(loginType), "manual", errorCode, duration);
    }

    protected void reportLoginFail() {
        EventLogger.logEvent("Light_GAME", "login_fail", getResultCode());
    }

    protected void showErrorToast(int errorCode, String errorMsg) {
        if (getActivity() != null) {
            // An empty message falls back to the code, so code 5 shows "error 5".
            Toast.makeText(getActivity(), TextUtils.isEmpty(errorMsg) ? "error " + errorCode : errorMsg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLoadingDialog() {
        // No dialog is shown for a detached or finishing activity, where showing one can fail.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            // Not cancelable, so only dismissLoadingDialog removes it; that runs on every handled
            // result and in onDestroy.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void addFragment(Fragment fragment) {
        // Outside MobileActivity these page moves do nothing.
        if (getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).addFragment(fragment);
        }
    }

    protected void replaceFragment(Fragment fragment) {
        if (getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).replaceFragment(fragment);
        }
    }

    protected void switchFragment(Fragment fragment) {
        if (getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).switchFragment(fragment);
        }
    }

    protected void openBrowser(String url, String title, int index) {
        if (getActivity() != null) {
            MobileActivity.start(getActivity(), url, title, false);
        }
    }

    protected void logDebug(String msg) {
        DebugLog.logInfo(getClass().getSimpleName(), msg);
    }

    /**
     * Whether the back key may close this page when nothing is stacked above it.
     */
    public boolean isBackPressEnabled() {
        // With the default false, back on a lone page of this kind does nothing.
        return false;
    }

    /**
     * True when this page took the back key itself.
     */
    public boolean onBackPressed() {
        // False lets MobileActivity pop its back stack or close.
        return false;
    }

    protected void onBackClicked() {
        // Goes through the activity's back handling, so the page's onBackPressed and
        // isBackPressEnabled still apply.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void onThemeUpdated() {
    }

    protected ViewGroup getKeyboardContainer() {
        return null;
    }

    protected void onCaptchaSubmit(String captcha, int requestCode) {
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    public static String loginTypeToAuth(LoginType loginType) {
        // Null maps to GUEST, the same as the guest type; both phone types map to
        // APP_CLOUD_MOBILE.
        if (loginType == null) {
            return "GUEST";
        }
        switch (loginType) {
            case LOGIN_TYPE_DY:
                return "DOUYIN_AUTH";
            case LOGIN_TYPE_TT:
                return "TOUTIAO_AUTH";
            case LOGIN_TYPE_PHONE:
            case LOGIN_TYPE_CLOUD_PHONE:
                return "APP_CLOUD_MOBILE";
            default:
                return "GUEST";
        }
    }

    /**
     * Carries one form request; run always sends exactly one message with the given what.
     */
    private static class JsonReplyTask extends PriorityTask {
        private final SafeHandler handler;
        private final int what;
        private final String url;
        private final List<NameValuePair> params;

        JsonReplyTask(SafeHandler handler, int what, String url, List<NameValuePair> params) {
            this.handler = handler;
            this.what = what;
            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {
            JSONObject reply = null;
            try {
                // Any exception, whether from the request or from a reply that is not a JSON
                // object, leaves reply null.
                reply = new JSONObject(NetworkUtils.request(url, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The handler is on the main looper, so the message is handled there, not on the
            // thread that ran the request.
            handler.sendMessage(handler.obtainMessage(what, reply));
        }
    }
}
