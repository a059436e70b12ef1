/*
 * Shows a warning before a guest account is switched, and logs a window_show event when the
 * fragment is created. The close button and the "don't switch" button each log their own click
 * event, then finish the host activity with the CANCEL_SWITCH error code and message and a
 * "switch_account" result code. The switch button logs its click and adds the fragment from
 * OneKeySwitchFragment.createSwitchFragment(). finishWithCancel uses the activity captured in
 * onActivityCreated, so that step has to run before any button is clicked.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.login.sdk.support.EventLogger;

public class SwitchUserWarningFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    private ImageView closeButton;
    private TextView switchButton;
    private TextView unSwitchButton;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged in onCreate, so it fires each time the fragment is created, not each time its
        // view is inflated.
        EventLogger.logEvent("Light_GAME", "window_show", "show_guest_switch_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_tt_ss_switch_visitor_warning"), container, false);
        closeButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_close"));
        switchButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_switch"));
        unSwitchButton = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_un_switch"));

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

    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "close_guest_switch_window");
                // Close and un-switch end the same way; only the logged event name differs.
                finishWithCancel();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "click_guest_confirm_switch");
                // Unlike the other two buttons, this one does not finish the activity.
                addFragment(OneKeySwitchFragment.createSwitchFragment());
            }
        });
        unSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "click_guest_cancel_switch");
                finishWithCancel();
            }
        });

    }

    // Finishes the activity with a "switch cancelled" result
    private void finishWithCancel() {
        // Checking isFinishing first means a repeat click while the activity is already closing
        // sets no second result and does not call finish again.
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("error_code", LGAccountSwitchResult.CANCEL_SWITCH.getError_code());
            intent.putExtra("error_msg", LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
            intent.putExtra("result_code", "switch_account");
            // RESULT_OK is sent even for a cancel; the cancellation is carried in error_code and
            // error_msg, and result_code marks the result as coming from the account switch flow.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true with no other action, so pressing back neither cancels nor logs here.
        return true;
    }
}
