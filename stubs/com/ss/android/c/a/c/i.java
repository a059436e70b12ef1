/* Stand-in for the ad download library (outside code): the host's toast and dialog. */
package com.ss.android.c.a.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface i {
    void showToastWithDuration(int type, Context context, com.ss.android.c.a.d.c downloadTask, String toastText, Drawable drawable, int duration);

    Dialog showAlertDialog(com.ss.android.c.a.e.a_2 params);
}
