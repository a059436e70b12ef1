/*
 * Confirmation page shown after a feedback submission. newInstance stores the red-dot flag in the
 * arguments, onCreate reads it back, and initViews shows the header's record entry with that dot.
 * The header record entry and the separate record button both call openRecordList, which clears
 * the header dot and starts the record list. Close and back hand off to the base class's close and
 * goBack.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

public class LGFeedbackSubmitSuccessFragment extends FeedbackPageFragment {
    private View container;
    private FeedbackHeaderView header;
    private View recordButton = null;
    /**
     * False unless the arguments carry "key_red_dot_status" as true.
     */
    private boolean showRedDot = false;

    public static LGFeedbackSubmitSuccessFragment newInstance(boolean showRedDot) {
        LGFeedbackSubmitSuccessFragment fragment = new LGFeedbackSubmitSuccessFragment();
        Bundle data = new Bundle();
        data.putBoolean("key_red_dot_status", showRedDot);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // A missing key also yields false, so the dot stays hidden.
            showRedDot = data.getBoolean("key_red_dot_status", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayout("lg_feedback_fragment_submit_success");
    }

    @Override
    protected void initViews() {
        container = findView("lg_submit_success_container");
        recordButton = findView("lg_view_record");
        header = (FeedbackHeaderView) findView("lg_submit_header");
        header.showRecord(true);
        header.showRecordRedDot(showRedDot);
        bindRootView(container);
    }

    @Override
    protected void bindListeners() {
        header.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        header.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        header.listenJumpFeedbackRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordList();
            }
        });
        // The record button goes through wrapClickListener, while the header's record entry is
        // passed a plain listener.
        recordButton.setOnClickListener(
                wrapClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRecordList();
                    }
                })
        );
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

    }

    private void openRecordList() {
        // Only the header dot is cleared; the showRedDot field is left unchanged.
        header.showRecordRedDot(false);
        startFragment(LGFeedbackRecordFragment.newInstance());
    }

    @Override
    public void handleMsg(Message msg) {

    }
}
