package com.ss.union.sdk.feedback.fragment;

import com.ss.union.sdk.base.dialog.BaseFragment;

/** A feedback page: full screen on a white background. */
abstract class FeedbackPageFragment extends BaseFragment {

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected String getBackgroundColor() {
        return "#ffffff";
    }

    @Override
    protected boolean useBackgroundColor() {
        return true;
    }
}
