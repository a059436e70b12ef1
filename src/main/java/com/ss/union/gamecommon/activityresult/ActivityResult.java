/*
 * Holds the outcome of one launched activity request: either the request code, result code and
 * returned intent, or, for a launch that failed, a throwable with both codes zero and no data. The
 * helper that produced the result is kept with it.
 */
package com.ss.union.gamecommon.activityresult;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 提供接口获取error
 */

public class ActivityResult {

    private final int requestCode;
    @NonNull
    private final ActivityResultHelper helper;
    private final int resultCode;

    @Nullable
    private final Intent data;

    @Nullable
    private Throwable error;

    public ActivityResult(@NonNull ActivityResultHelper helper, int requestCode, int resultCode, @Nullable Intent data) {
        this.helper = helper;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Error form: the error is set after the delegated constructor, so getResultCode returns 0 and
     * getData returns null here.
     */
    public ActivityResult(@NonNull ActivityResultHelper helper, @Nullable Throwable error) {
        this(helper, 0, 0, null);
        this.error = error;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    public Intent getData() {
        return data;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }
}
