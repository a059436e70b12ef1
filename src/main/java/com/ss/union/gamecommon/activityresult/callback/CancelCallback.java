package com.ss.union.gamecommon.activityresult.callback;

import com.ss.union.gamecommon.activityresult.ActivityResult;

/**
 * Called for RESULT_CANCELED and errors, before any observer's onFailure.
 */
public interface CancelCallback {
    void onCancel(ActivityResult result);
}
