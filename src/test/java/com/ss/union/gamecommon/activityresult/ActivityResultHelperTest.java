/*
 * Checks that ActivityResultHelper.start launches the given intent for a result on the host
 * activity and routes the result to a ResultObserver: RESULT_OK goes to onSuccess and a cancel
 * goes to onFailure. The second test recreates the activity while the result is pending and
 * expects no second launch, with the late result still reaching the first observer. Each callback
 * appends a token to a shared StringBuilder, so the assertions check both which callbacks ran and
 * their order.
 */
package com.ss.union.gamecommon.activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ss.union.gamecommon.activityresult.callback.ResultObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultHelperTest {

    /**
     * Accumulates across the calls within one test: "ok:<value>;" per success and "cancel;" per
     * failure.
     */
    private final StringBuilder seen = new StringBuilder();

    @Test
    public void startsForAResultAndGetsItBackOrTheCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        ActivityResultHelper.start(activity, new Intent("pick"), observer());
        // Runs the work posted to the main looper, so the started-for-result intent is recorded
        // before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals("pick", started.intent.getAction());
        // The helper is expected to launch with this fixed request code.
        assertEquals(30024, started.requestCode);
        // Feeding the result back through the shadow with the started intent routes it to the
        // helper, which calls onSuccess with the "value" extra.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("value", "42"));
        assertEquals("ok:42;", seen.toString());

        ActivityResultHelper.start(activity, new Intent("pick"), observer());
        shadowOf(Looper.getMainLooper()).idle();
        // A cancel with null data reaches onFailure; the string keeps the earlier "ok:42;" in
        // front of it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("ok:42;cancel;", seen.toString());
    }

    @Test
    public void aRotationWhileWaitingDoesNotStartItAgain() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ActivityResultHelper.start(controller.get(), new Intent("pick"), observer());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // Destroys the activity and builds a new instance, so controller.get() now returns a
        // different object.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Null shows the helper did not launch the intent again on the recreated activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // Delivered to the new instance with the intent from the first launch; the observer
        // registered before recreation still receives it.
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("value", "7"));
        assertEquals("ok:7;", seen.toString());
    }

    /**
     * Builds a new observer per start call, writing into the test's shared StringBuilder.
     */
    private ResultObserver observer() {
        return new ResultObserver() {
            @Override
            public void onSuccess(ActivityResult result) {
                seen.append("ok:").append(result.getData().getStringExtra("value")).append(';');
            }

            @Override
            public void onFailure(ActivityResult result) {
                seen.append("cancel;");
            }
        };
    }
}
