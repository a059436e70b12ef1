package com.ss.union.gamecommon.activityresult.request;

import android.app.Fragment;
import android.os.Parcelable;

/**
 * Something a fragment can start for a result; kept in the fragment's arguments.
 */
public interface Request extends Parcelable {
    void start(Fragment fragment, int requestCode) throws Exception;
}
