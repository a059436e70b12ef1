/*
 * Detects the soft keyboard for a whole window through its decor view. It compares the
 * visible-frame height between layout passes, with a 200px threshold. Instances come from
 * attach(), which registers on the decor view and then sets the callback. detach() removes the
 * listener.
 */
package com.ss.union.sdk.base.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class WindowKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private WindowKeyboardCallback callback;

    private View decorView;
    private Rect visibleRect = new Rect();
    private int lastVisibleHeight;

    private boolean keyboardShown = false;

    /**
     * Private so instances come only from attach, which sets the callback straight after
     * registering.
     */
    private WindowKeyboardListener(Window window) {
        decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static WindowKeyboardListener attach(Window window, WindowKeyboardCallback callback) {
        WindowKeyboardListener listener = new WindowKeyboardListener(window);
        listener.setCallback(callback);
        return listener;
    }

    public interface WindowKeyboardCallback {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    private void setCallback(WindowKeyboardCallback callback) {
        this.callback = callback;
    }

    public void detach() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    // A change of the visible height by more than 200px counts as the keyboard showing or hiding
    @Override
    public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        int newVisibleHeight = visibleRect.height();
        // 0 marks an unset baseline, so the first pass only records the height.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = newVisibleHeight;
            return;
        }
        if (lastVisibleHeight == newVisibleHeight) {
            return;
        }
        // Example: going from 2000 to 1200 gives onKeyboardShow(800), and the baseline becomes
        // 1200. Unlike ViewKeyboardListener, orientation is not tracked, so a rotation that
        // changes the height by more than 200px is reported as well.
        if (lastVisibleHeight - newVisibleHeight > 200) {
            keyboardShown = true;
            if (callback != null) {
                callback.onKeyboardShow(lastVisibleHeight - newVisibleHeight);
            }
            lastVisibleHeight = newVisibleHeight;
        } else if (newVisibleHeight - lastVisibleHeight > 200) {
            keyboardShown = false;
            if (callback != null) {
                callback.onKeyboardHide(newVisibleHeight - lastVisibleHeight);
            }
            lastVisibleHeight = newVisibleHeight;
        } else {
            // Changes of 200px or less just move the baseline with no callback.
            lastVisibleHeight = newVisibleHeight;
        }
    }
}
