/*
 * Declares one asynchronous call that delivers the user's feedback records through a
 * success-or-error callback.
 */
package com.ss.union.sdk.feedback.api;

import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.feedback.bean.FeedbackRecord;

import java.util.List;

public interface FeedbackRecordApi {
    void loadRecords(LGSimpleHttpRequestCallback<List<FeedbackRecord>> callback);
}
