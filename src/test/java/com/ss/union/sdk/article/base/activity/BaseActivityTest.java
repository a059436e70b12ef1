/*
 * Drives BaseActivity under Robolectric after the SDK is initialised. A title set on the activity
 * appears in its title text view, and a click on the back button finishes it. A mostly horizontal
 * swipe over the swipe overlay finishes a second instance.
 */
package com.ss.union.sdk.article.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ss.union.game.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void theTitleBarsBackAndASwipeCloseTheThemedActivity() {
        SdkTestSupport.initSdk();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setTitle("Notices");
        assertEquals("Notices", activity.titleText.getText().toString());

        activity.backButton.performClick();
        assertTrue(activity.isFinishing());

        // A fresh instance is needed because the first one is already finishing.
        BaseActivity swiped = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertFalse(swiped.isFinishing());
        swipe(swiped.swipeOverlay, 400, 40);
        assertTrue(swiped.isFinishing());
    }

    /**
     * Sends one down, move and up gesture 40 ms long; y only drifts from 100 to 104, so the call
     * below moves x 400 → 220 → 40 while staying almost level.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 102, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 104, 0));
    }
}
