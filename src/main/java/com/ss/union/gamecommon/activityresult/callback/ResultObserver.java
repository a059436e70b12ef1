package com.ss.union.gamecommon.activityresult.callback;

import com.ss.union.gamecommon.activityresult.ActivityResult;

/**
 * Told of RESULT_OK (onSuccess) and of RESULT_CANCELED or an error (onFailure).
 */
public interface ResultObserver {
    void onSuccess(ActivityResult result);

    void onFailure(ActivityResult result);
}
