/*
 * Builds the shared page for the normal login, bind and switch flows. onCreateView inflates the
 * layout and initViews wires each option: the second option opens the SMS page, and the other-ways
 * option opens a page chosen by actionType. Subclasses supply the title and decide what the first
 * option, guest login and close do. They use the protected wrappers to log events, show errors,
 * report success or failure, and report launch results.
 */
package com.ss.union.login.sdk.login.normal;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.api.LoginController;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.constants.LoginConstants.LoginType;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.fragment.LGLoginBySmsCodeFragment;
import com.ss.union.login.sdk.fragment.LoginSelectFragment;
import com.ss.union.login.sdk.fragment.SwitchAccountFragment;
import com.ss.union.login.sdk.fragment.VisitorBindFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.loginreport.LoginReporter;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.login.sdk.support.FragmentBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The normal login / bind / switch page: Douyin (first option), SMS (second option), guest, other
 * ways, close. Subclasses say what each does for their action.
 */
public abstract class NormalBaseFragment extends AbsMobileFragment {

    protected View firstOptionView;
    protected View secondOptionView;
    protected View guestLoginView;
    protected View otherLoginView;
    protected LoginController loginRequester;
    /**
     * loginRequester and handler are just the inherited loginHelper and mainHandler under other
     * names, assigned in onCreate.
     */
    protected SafeHandler handler;
    private View contentView;
    /**
     * True when the fragment was recreated from saved state; subclasses read it through hasShown.
     */
    private boolean shown;

    protected abstract void onCancel();

    protected abstract void startGuestLogin();

    protected abstract void startDouyinAuth();

    protected abstract String getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = savedInstanceState != null;
        loginRequester = loginHelper;
        handler = mainHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceUtils.getInstance().getLayoutId("lg_normal_login_layout"), container, false);
        // Must run after contentView is assigned, since findView looks up views inside it.
        initViews();
        return contentView;
    }

    protected void initViews() {
        ((TextView) findView("lg_normal_title")).setText(getTitle());
        firstOptionView = findView("lg_normal_douyin");
        secondOptionView = findView("lg_normal_sms");
        guestLoginView = findView("lg_normal_guest");
        otherLoginView = findView("lg_normal_other");
        // Guest login starts hidden; a subclass has to make it visible for it to appear.
        guestLoginView.setVisibility(View.GONE);
        firstOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDouyinAuth();
            }
        });
        secondOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SMS page over this one with index 1 and the same actionType, so a bind
                // flow stays a bind there.
                addFragment(FragmentBuilder.forFragment(LGLoginBySmsCodeFragment.class).put("index", 1)
                        .put("action_type", actionType).build());
            }
        });
        guestLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGuestLogin();
            }
        });
        otherLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(FragmentBuilder.forFragment(otherWaysPage()).put("action_type", actionType).build());
            }
        });
        findView("lg_normal_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    /** The page listing every way for this page's action. */
    private Class<? extends AbsMobileFragment> otherWaysPage() {
        // Switch goes to SwitchAccountFragment, bind to VisitorBindFragment, and any other value,
        // null included, to LoginSelectFragment.
        if ("action_type_switch".equals(actionType)) {
            return SwitchAccountFragment.class;
        }
        return "action_type_bind".equals(actionType) ? VisitorBindFragment.class : LoginSelectFragment.class;
    }

    private View findView(String name) {
        return contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", name));
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the page the same way as the close button, and the press is always reported
        // as handled.
        onCancel();
        return true;
    }

    protected boolean hasShown() {
        return shown;
    }

    protected void logEvent(String scene, String eventType) {
        EventLogger.logEvent("Light_GAME", scene, eventType);
    }

    protected void showError(int errorCode, String errorMsg) {
        showErrorToast(errorCode, errorMsg);
    }

    protected void showLoading() {
        showLoadingDialog();
    }

    protected void hideLoading() {
        dismissLoadingDialog();
    }

    protected void notifySuccess(User user, String resultCode) {
        onLoginSuccess(user, resultCode);
    }

    protected void notifyFailure(int errorCode, String errorMsg, LoginType loginType) {
        // Every failure is routed to onBindFail, whatever the action.
        onBindFail(errorCode, errorMsg, loginType);
    }

    /**
     * Reports the outcome of a login request (what 10 / 11) as a launch result.
     */
    protected void handleLoginMessage(Message msg) {
        Map<String, String> params = new HashMap<>();
        // Only what 10 counts as success; every other what is reported as server_fail.
        // launch_error is added when obj is a LoginConstants, e.g. {launch_result=server_fail,
        // launch_error=its errorCode}.
        params.put("launch_result", msg.what == 10 ? "success" : "server_fail");
        if (msg.what != 10 && msg.obj instanceof LoginConstants) {
            params.put("launch_error", ((LoginConstants) msg.obj).errorCode + "");
        }
        LoginReporter.reportLaunchSecond(params);
    }

    protected String getResString(String name) {
        return ResourceUtils.getInstance().getString(name);
    }
}
