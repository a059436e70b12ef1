package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a Context.
 */
public class ContextUtils {

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The feedback entry type for this activity; the SDK's own screens open feedback with the default. */
    public static int getFeedbackType(Activity activity, int defaultType) {
        return defaultType;
    }
}
