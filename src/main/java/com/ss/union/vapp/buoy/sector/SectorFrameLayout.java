package com.ss.union.vapp.buoy.sector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A fan menu: its child items fold out beside the main view (to the left when it sits on the right of the
 * screen) and fold back. The listener hears of it when the movement ends.
 */
public class SectorFrameLayout extends FrameLayout {

    public interface OnToggleListener {
        void onExpand();

        void onCollapse();
    }

    private static final long DURATION = 200;

    private View mainView;
    private boolean directionRight;
    private boolean expanded;
    private ValueAnimator animator;
    private OnToggleListener listener;

    public SectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /** True when the items fold out to the right of the main view. */
    public void setDirectionRight(boolean directionRight) {
        this.directionRight = directionRight;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (animator != null) {
            animator.cancel();
        }
        expanded = !expanded;
        final boolean expanding = expanded;
        animator = ValueAnimator.ofFloat(expanding ? 0f : 1f, expanding ? 1f : 0f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                place((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    if (expanding) {
                        listener.onExpand();
                    } else {
                        listener.onCollapse();
                    }
                }
            }
        });
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        expanded = false;
        place(0f);
    }

    // fraction 0: items folded behind the main view; 1: spread out in a quarter circle
    private void place(float fraction) {
        int items = getChildCount() - 1;
        int radius = Math.max(getWidth(), getHeight()) / 2;
        for (int i = 0, n = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mainView) {
                continue;
            }
            double angle = Math.PI / 2 * (items <= 1 ? 0.5 : (double) n++ / (items - 1));
            float dx = (float) (Math.cos(angle) * radius * fraction);
            child.setTranslationX(directionRight ? dx : -dx);
            child.setTranslationY((float) (-Math.sin(angle) * radius * fraction));
            child.setAlpha(fraction);
            child.setVisibility(fraction == 0f ? INVISIBLE : VISIBLE);
        }
    }
}
