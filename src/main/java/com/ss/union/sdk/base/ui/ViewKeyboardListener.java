package com.ss.union.sdk.base.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private View contentView;

    private Rect visibleRect = new Rect();
    private int lastHeight;
    private int orientation;

    private ViewKeyboardCallback callback;

    private boolean keyboardShown;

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
        int heightDiff = visibleRect.height();
        if (lastHeight == 0 || orientation == 0) {
            lastHeight = heightDiff;
            orientation = newOrientation;
            return;
        }
        if (lastHeight == heightDiff) {
            return;
        }
        if (orientation != newOrientation) {
            lastHeight = heightDiff;
            orientation = newOrientation;
            return;
        }
        if (lastHeight - heightDiff > 200) {
            keyboardShown = true;
            if (callback != null) {
                callback.onKeyboardShow(lastHeight - heightDiff);
            }
            lastHeight = heightDiff;
        } else if (heightDiff - lastHeight > 200) {
            keyboardShown = false;
            if (callback != null) {
                callback.onKeyboardHide(heightDiff - lastHeight);
            }
            lastHeight = heightDiff;
        } else {
            lastHeight = heightDiff;
        }
    }
}
