/*
 * Converts dp to pixels with the display density, reads the display size in pixels, and widens a
 * view's touch target through a TouchDelegate set on its parent.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Sizes of the screen and in dp, and small view helpers.
 */
public class UIUtils {

    public static int dip2Px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the result: 3dp at density 1.5 is 4.5, which gives 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    /** The height of the display; with includeStatusBar false, less the status bar. */
    public static int getScreenHeight(Context context, boolean includeStatusBar) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (includeStatusBar) {
            return metrics.heightPixels;
        }
        // The system status_bar_height dimen is looked up by name; when it is not found, nothing
        // is subtracted.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return metrics.heightPixels - (id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
    }

    /** Widens the view's touch area by dp on each side, through its parent. */
    public static void expandTouchArea(final View view, final int dp) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so the hit rectangle is read after the parent's pending layout. A parent holds
        // one TouchDelegate, so expanding a second child replaces the first.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int px = dip2Px(view.getContext(), dp);
                // Negative insets grow the rect: 8dp at density 2 adds 16 px on every side.
                rect.inset(-px, -px);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    public static void setBackground(View view, int resId) {
        if (view != null && resId != 0) {
            view.setBackgroundResource(resId);
        }
    }
}
