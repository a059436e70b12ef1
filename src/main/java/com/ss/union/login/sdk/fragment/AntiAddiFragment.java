/*
 * Shows a notice that can't be dismissed, whose message and error number come from an integer type
 * argument that defaults to 201. Confirming reports the click and finishes the activity. Before
 * that, if RealNameManager holds a global callback, it receives the result marked exitApp. Back
 * presses are swallowed. If the fragment is destroyed without a confirm, onDestroy asks
 * MobileActivity to show the notice again with the same type.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.report.RealNameEventReporter;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

public class AntiAddiFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    private Activity activity;

    private Bundle arguments;

    /**
     * Values 201 to 206 pick a message and errno. Any other value sets neither.
     */
    private int type;
    private TextView messageView;
    /**
     * One result object per fragment. initMessage sets its errno and the confirm tap sets exitApp.
     */
    private LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // With no arguments, or no type key, the type is 201.
        type = arguments != null ? arguments.getInt("type", 201) : 201;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_tt_ss_fragment_anti_addi_layout"), container, false);

        messageView = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "msg_tv"));

        TextView confirmBtn = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "confirm_btn"));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGAntiAddictionGlobalCallback callback = RealNameManager.getInstance().getAntiAddictionCallback();
                Logger.debug("AntiAddiFragment", "onTriggerAntiAddiction() callback:" + callback);
                RealNameEventReporter.reportConfirmButtonClick(type);
                // exitApp is set only when a callback exists; the dialog closes either way.
                if (callback != null) {
                    result.exitApp = true;
                    callback.onTriggerAntiAddiction(result);
                }
                closeDialog();
            }
        });
        initMessage();
        // The minor_window show event is reported only for types 201, 203 and 204, and only when
        // AppData.isNoUseLogin() is false.
        if (isMinorType(type) && !AppData.getInstance().isNoUseLogin()) {
            RealNameEventReporter.reportRealNameShow("minor_window");
        }
        return view;
    }

    private void initMessage() {
        // Mapping: 201 and 202 give errno -5002, 203 and 204 give -5001, 205 gives -5003, and 206
        // gives -5004.
        if (type == 201) {
            messageView.setText(ResourceUtils.getInstance().getResourceId("string", "lg_tt_ss_anti_addi_real_name_teenager"));
            result.setErrno(-5002);
        } else if (type == 202) {
            messageView.setText(ResourceUtils.getInstance().getResourceId("string", "lg_tt_ss_anti_addi_un_real_name_teenager"));
            result.setErrno(-5002);
        } else if (type == 203) {
            messageView.setText(ResourceUtils.getInstance().getResourceId("string", "lg_tt_ss_anti_addi_holiday"));
            result.setErrno(-5001);
        } else if (type == 204) {
          messageView.setText(ResourceUtils.getInstance().getResourceId("string", "lg_tt_ss_anti_addi_un_holiday"));
            result.setErrno(-5001);
        } else if (type == 205) {
                messageView.setText(ResourceUtils.getInstance().getResourceId("string", "lg_tt_ss_anti_addi_create_guest_fail"));
            result.setErrno(-5003);
        } else if (type == 206) {
            messageView.setText(ResourceUtils.getInstance().getResourceId("string", "lg_tt_ss_anti_addi_time_limited"));
            result.setErrno(-5004);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    private void closeDialog() {
        // Before onActivityCreated has run, confirm does nothing here and finished stays false.
        if(activity == null) {
           return;
        }
        activity.finish();
        // Tells onDestroy that this close followed a confirm, so the notice is not reopened.
        finished = true;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true without closing the notice.
        return true;
    }

    /**
     * True only between a confirm and the following onDestroy.
     */
    private boolean finished;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reopen the dialog when it was closed without confirming.
        if (!finished && getActivity() != null) {
            // Any exception from reopening is ignored.
            try {
                MobileActivity.showAntiAddiction(getActivity().getApplication(), type);
            } catch (Exception e) {
            }
        }
        // Cleared so a later destroy without a confirm reopens the notice again.
        finished = false;
    }

    /**
     * Types 201, 203 and 204 count as minor types for the show event.
     */
    private boolean isMinorType(int type) {
        return 201 == type
                || 203 == type
                || 204 == type;
    }
}
