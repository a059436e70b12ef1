package com.ss.union.gamecommon.activityresult.callback;

import com.ss.union.gamecommon.activityresult.ActivityResult;

/**
 * Told of each outcome: RESULT_OK as success, a cancel or an error as failure.
 */
public interface ResultObserver {
    void onSuccess(ActivityResult result);

    void onFailure(ActivityResult result);
}
