/*
 * Colours the window's status bar and keeps, in one static field, the colour found before the
 * first change, so that restoreStatusBar can put it back. That field is shared by every activity.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour for SDK screens, and its restore.
 */
public class StatusBarUtils {

    /**
     * Null means there is nothing to restore. It is set only by the first setStatusBarColor after
     * a restore, so setting red, then blue, then restoring gives back the colour that was there
     * before red.
     */
    private static Integer savedColor;

    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Lets the content lay out beneath the status bar. setTransparent leaves savedColor alone,
        // so restore undoes it only after a setStatusBarColor call.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Sets the colour, keeping the one before for restoreStatusBar; lightBar asks for dark icons. */
    public static void setStatusBarColor(Activity activity, int color, boolean lightBar) {
        Window window = activity.getWindow();
        if (savedColor == null) {
            savedColor = window.getStatusBarColor();
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other visibility flags stay as they were.
        decor.setSystemUiVisibility(lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void restoreStatusBar(Activity activity) {
        if (activity != null && savedColor != null) {
            activity.getWindow().setStatusBarColor(savedColor);
            savedColor = null;
        }
    }
}
