/*
 * Detects the soft keyboard for one content view. It compares the window's visible-frame height
 * between layout passes and ignores jumps caused by rotation. It registers itself in the
 * constructor and stays attached until unregister() is called. Every change of more than 200px in
 * either direction is reported to the callback with the size of that change.
 */
package com.ss.union.sdk.base.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private View contentView;

    /**
     * Reused on every layout pass to avoid allocating a new Rect.
     */
    private Rect visibleRect = new Rect();
    /**
     * 0 here, or an orientation of 0, means no baseline has been recorded yet.
     */
    private int lastHeight;
    private int orientation;

    private ViewKeyboardCallback callback;

    private boolean keyboardShown;

    /**
     * contentView must be non-null, since the listener is added at once.
     */
    public ViewKeyboardListener(Activity activity, View contentView, ViewKeyboardCallback callback) {
        this.activity = activity;
        this.contentView = contentView;
        this.callback = callback;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public interface ViewKeyboardCallback {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    public void unregister() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    // A change of the visible height by more than 200px counts as the keyboard showing or hiding
    @Override
    public void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        int newOrientation = activity.getResources().getConfiguration().orientation;
        int visibleHeight = visibleRect.height();
        // The first pass only records the baseline, so no callback fires.
        if (lastHeight == 0 || orientation == 0) {
            lastHeight = visibleHeight;
            orientation = newOrientation;
            return;
        }
        if (lastHeight == visibleHeight) {
            return;
        }
        // After a rotation the height is re-baselined without a callback, so the rotation's own
        // height jump is not read as the keyboard.
        if (orientation != newOrientation) {
            lastHeight = visibleHeight;
            orientation = newOrientation;
            return;
        }
        // Example: a baseline of 1800 and a visible height of 1000 give onKeyboardShow(800). Going
        // back from 1000 to 1800 gives onKeyboardHide(800).
        if (lastHeight - visibleHeight > 200) {
            keyboardShown = true;
            if (callback != null) {
                callback.onKeyboardShow(lastHeight - visibleHeight);
            }
            lastHeight = visibleHeight;
        } else if (visibleHeight - lastHeight > 200) {
            keyboardShown = false;
            if (callback != null) {
                callback.onKeyboardHide(visibleHeight - lastHeight);
            }
            lastHeight = visibleHeight;
        } else {
            // Changes of 200px or less move the baseline silently. A shrink made of several small
            // steps therefore never triggers a callback.
            lastHeight = visibleHeight;
        }
    }
}
