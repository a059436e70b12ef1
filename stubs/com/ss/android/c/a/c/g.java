/* Stand-in for the ad download library (outside code): the host's permission handler. */
package com.ss.android.c.a.c;

import android.app.Activity;
import android.content.Context;

public interface g {
    void requestPermission(Activity activity, String[] permissions, l callback);

    boolean hasPermission(Context context, String permission);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
