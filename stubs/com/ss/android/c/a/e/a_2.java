/* Stand-in for the ad download library (outside code): what the library asks the host's dialog to show. */
package com.ss.android.c.a.e;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class a_2 {
    public Context a;
    /** title, message, positive and negative button */
    public String b, c, d, e;
    /** cancel on touch outside */
    public boolean f;
    public Drawable g;
    public OnClick h;
    /** a custom view, shown instead */
    public View i;

    public interface OnClick {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void c(DialogInterface dialog);
    }
}
