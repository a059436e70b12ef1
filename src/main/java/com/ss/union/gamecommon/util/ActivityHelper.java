package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.view.Window;

/**
 * Prepares an SDK activity's window before its content is set.
 */
public class ActivityHelper {

    public static void prepare(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
