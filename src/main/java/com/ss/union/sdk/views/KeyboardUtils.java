/*
 * Static helpers that hide or show the soft keyboard and estimate whether it is on screen. The
 * hide and show helpers look up the InputMethodManager and act on a window token or a focused
 * view. The isSoftShowing overloads compare the decor view height with the bottom of the visible
 * frame, and the Dialog hide helper passes its decor view to the Context, View overload.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.ss.union.gamecommon.util.ContextUtils;

public class KeyboardUtils {
    /**
     * Does nothing when the context does not resolve to an activity or nothing in it has focus,
     * since the focused view's window token is needed.
     */
    public static void hideKeyboard(Context context) {
        Activity ac = ContextUtils.getActivity(context);
        if (ac != null) {
            InputMethodManager manager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && manager.isActive() && ac.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Context context, View focusView) {
        Activity ac = ContextUtils.getActivity(context);
        if (ac != null && focusView != null) {
            InputMethodManager manager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && manager.isActive()) {
                manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    /**
     * toggleSoftInput() flips visibility, so calling this while the keyboard is up hides it.
     */
    public static void showKeyboard(Context context) {
        Activity ac = ContextUtils.getActivity(context);
        if (ac != null) {
            InputMethodManager manager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Needs no activity; focus is requested first so the input method attaches to this view.
     */
    public static void showKeyboard(View focusedView) {
        if (focusedView != null && focusedView.getContext() != null) {
            InputMethodManager manager = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                focusedView.requestFocus();
                manager.showSoftInput(focusedView, 0);
            }
        }
    }

    /**
     * Expects a non-null activity. Example: a decor height of 1920 with a visible bottom of 1100
     * leaves 820 hidden pixels, so this returns true; a bottom of 1794 leaves 126 and returns
     * false.
     */
    public static boolean isSoftShowing(Activity activity) {
        // 获取屏幕的高度
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        // 获取屏幕的可视区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 可视区域底部以下被遮挡的高度
        int visibleHeight = screenHeight - rect.bottom;
        // 被遮挡高度不小于400时认为键盘已弹出
        return visibleHeight >= 400;
    }

    /**
     * Same measurement on the dialog's window; returns false when the dialog or its window is
     * missing.
     */
    public static boolean isSoftShowing(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return false;
        }
        Window window = dialog.getWindow();
        // 获取屏幕的高度
        int screenHeight = window.getDecorView().getHeight();
        Rect rect = new Rect();
        // 获取屏幕的可视区域
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // 可视区域底部以下被遮挡的高度
        int visibleHeight = screenHeight - rect.bottom;
        // 被遮挡高度不小于400时认为键盘已弹出
        return visibleHeight >= 400;
    }

    public static void hideKeyboard(Dialog dialog){
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        // Uses the decor view's window token, so it only hides when the decor's context resolves
        // to an activity.
        hideKeyboard(decorView.getContext(),decorView);
    }
}
