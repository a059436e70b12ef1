/*
 * Wraps the gamecommon ActivityResultHelper so callers get the plain request code, result code and
 * data of onActivityResult instead of a ResultObserver.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ss.union.gamecommon.activityresult.ActivityResult;
import com.ss.union.gamecommon.activityresult.callback.ResultObserver;

/**
 * Starts an SDK screen for a result and hands back (its request code, result code, data).
 */
public class ActivityResultHelper {
    private final com.ss.union.gamecommon.activityresult.ActivityResultHelper helper;

    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public ActivityResultHelper(Activity activity) {
        helper = new com.ss.union.gamecommon.activityresult.ActivityResultHelper(activity);
    }

    public void startForResult(Intent intent, final ResultCallback callback) {
        // Taken from the intent's "requestCode" extra, 0 when absent; success and failure both
        // reach the same callback, so callers tell them apart by resultCode alone.
        final int requestCode = intent.getIntExtra("requestCode", 0);
        helper.withIntent(intent, new ResultObserver() {
            @Override
            public void onSuccess(ActivityResult result) {
                callback.onActivityResult(requestCode, result.getResultCode(), result.getData());
            }

            @Override
            public void onFailure(ActivityResult result) {
                callback.onActivityResult(requestCode, result.getResultCode(), result.getData());
            }
        });
    }
}
