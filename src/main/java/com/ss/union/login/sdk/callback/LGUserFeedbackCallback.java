package com.ss.union.login.sdk.callback;

/** Whether the feedback dialog could be opened. */
public interface LGUserFeedbackCallback {
    void onOpenSuccess();

    void onOpenFail(int code, String message);
}
