/*
 * Watches FloatBall drags to run a drag-to-close target. On the first move of a drag it fetches
 * the hide-tips view from BuoyManager and marks it hit or unhit by screen overlap; on drag end it
 * destroys the ball and reports a close event if they overlap, then destroys the tips and resets
 * for the next drag.
 */
package com.ss.union.vapp.buoy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.ss.union.vapp.EventTracker;

public class FloatViewVisibilityHelper implements BuoyDragObserver<FloatBall> {
    private HideTipsBuoy hideTips;
    private boolean attached = false;
    private Activity activity;

    public FloatViewVisibilityHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDragStart(FloatBall floatBall) {
    }

    @Override
    public void onDragMove(FloatBall floatBall) {
        // The tips view is fetched lazily, once per drag; attached marks that it exists for this
        // drag.
        if (!attached) {
            hideTips = BuoyManager.getInstance().getHideTips(activity);
            attached = true;
        }
        if (isOverlapping(floatBall, hideTips)) {
            hideTips.showHitState();
        } else {
            hideTips.showUnhitState();
        }
    }

    @Override
    public void onDragEnd(FloatBall floatBall) {
        // A drag with no move never created the tips, so there is nothing to check or destroy.
        if (!attached) return;
        if (isOverlapping(floatBall, hideTips)) {
            floatBall.destroy();
            EventTracker.onBuoyClosed();
        }
        if (hideTips != null) {
            hideTips.onDestroy();
        }
        attached = false;
    }

    private boolean isOverlapping(FloatBall src, HideTipsBuoy dst) {
        if (src.getView() == null || dst.getView() == null) {
            return false;
        }
        return isViewsOverlapping(src.getView(), dst.getView());
    }

    private boolean isViewsOverlapping(View view1, View view2) {
        int[] loc = new int[2];
        view1.getLocationOnScreen(loc);
        // A view at screen x or y of exactly 0 is treated as not yet placed, so the check reports
        // no overlap.
        if (loc[0] == 0 || loc[1] == 0) {
            return false;
        }
        Rect r1 = new Rect(loc[0], loc[1], loc[0] + view1.getMeasuredWidth(), loc[1] + view1.getMeasuredHeight());
        view2.getLocationOnScreen(loc);
        if (loc[0] == 0 || loc[1] == 0) {
            return false;
        }
        Rect r2 = new Rect(loc[0], loc[1], loc[0] + view2.getMeasuredWidth(), loc[1] + view2.getMeasuredHeight());
        // intersect shrinks r1 in place, but only its boolean result is used.
        return r1.intersect(r2);
    }
}
