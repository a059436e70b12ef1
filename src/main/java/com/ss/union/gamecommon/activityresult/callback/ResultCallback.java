/*
 * Receives an ActivityResult from the helper only when the launched activity returns RESULT_OK.
 */
package com.ss.union.gamecommon.activityresult.callback;

import com.ss.union.gamecommon.activityresult.ActivityResult;

public interface ResultCallback {
    void onResult(ActivityResult result);
}
