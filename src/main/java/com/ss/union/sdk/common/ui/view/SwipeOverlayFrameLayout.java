/*
 * Every touch event is fed to a GestureDetector before normal dispatch. A fling that is mostly
 * horizontal becomes a left or right call on the listener. When that call returns true, the event
 * is consumed and the children never see it.
 */
package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports a horizontal swipe across it: left (finger to the left) or right.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {

    public interface OnSwipeListener {
        boolean onSwipeLeft();

        boolean onSwipeRight();
    }

    private OnSwipeListener listener;
    private final GestureDetector detector;

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // With no listener or no down event, the fling is not handled and the event goes
                // on to normal dispatch.
                if (listener == null || down == null) {
                    return false;
                }
                float dx = up.getX() - down.getX();
                // Horizontal travel must be more than twice the vertical. For example, dx 100 with
                // dy 40 passes (100 > 80), while dy 60 fails (100 <= 120).
                if (Math.abs(dx) <= 2 * Math.abs(up.getY() - down.getY())) {
                    return false;
                }
                return dx < 0 ? listener.onSwipeLeft() : listener.onSwipeRight();
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (detector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
