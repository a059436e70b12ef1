/*
 * Robolectric tests of the FloatBall that the SDK adds over a game activity: tapping it, dragging
 * it to dock or onto the close target, the coupon reward it offers and its move on rotation, plus
 * one device-bind login check. Most tests go through showBall, which inits LGSDK and reads the
 * ball out of FloatViewManager's private weak reference by reflection. Touches are sent as
 * hand-built MotionEvents and timed work runs only when the main looper is idled, so each
 * assertion follows an idle. Coupon state lives both in the local server's store and in
 * VAppUtils's cached account, which setCount overwrites.
 */
package com.ss.union.vapp.buoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.vapp.VAppUtils;
import com.ss.union.vapp.callback.AccountLoginCallback;
import com.ss.union.vapp.model.ToolAccountInfo;
import com.ss.union.vapp.model.result.AccountLoginResult;
import com.ss.union.vapp.request.AccountLoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /**
     * Robolectric's application for the current test; its package info, preferences, permissions
     * and started-activity queue are what the tests set up and inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Inits the SDK with the ball enabled and opens a game activity, which gets the ball. */
    private FloatBall showBall(LocalServer server, Bundle metaData) throws Exception {
        // Installs the given manifest meta-data on the app's package info before init; null leaves
        // none, which most tests pass.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Committed synchronously so the value is already stored when LGSDK.init runs on the next
        // lines.
        app.getSharedPreferences("lg_init_config", 0).edit().putBoolean("key_is_agree_privacy_policy", true).commit();
        shadowOf(app).grantPermissions(SdkTestSupport.DEFAULT_PERMISSIONS);
        LGSDK.init(app, SdkTestSupport.configBuilder().enableFloatBall(true).build());
        // Runs the looper until init has succeeded and the H5 URL is known; the tap test later
        // expects the opened page's intent to hold that page.
        SdkTestSupport.idleUntil(() -> LGSDK.isSdkInitSuccess() && VAppUtils.getH5Url() != null);
        // setup takes the activity through create, start and resume; the ball is expected to be
        // attached to a window after this.
        Robolectric.buildActivity(Activity.class).setup();
        Field ref = FloatViewManager.class.getDeclaredField("floatViewRef");
        ref.setAccessible(true);
        // The manager keeps the ball only through a WeakReference, so this can be null if it was
        // collected, and the next line would then throw.
        FloatBall ball = ((WeakReference<FloatBall>) ref.get(FloatViewManager.getInstance())).get();
        assertTrue(ball.getView().isAttachedToWindow());
        return ball;
    }

    @Test
    public void theBallShowsOnTheGamesActivityAndATapOpensItsPage() throws Exception {
        View ball = showBall(SdkTestSupport.startServer(), null).getView().findViewById(id("lg_iv_ball"));
        ball.performClick(); // off the dock: the first tap docks it
        // getNextStartedActivity consumes the queue, so null here proves the first tap started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ball.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ss.union.sdk.init.InitActivity", page.getComponent().getClassName());
        assertTrue(page.toUri(0).contains("vplatform"));
    }

    @Test
    public void aDraggedBallDocksAtTheNearerEdgeAndDroppingItOnTheTargetClosesIt() throws Exception {
        FloatBall ball = showBall(SdkTestSupport.startServer(), null);
        drag(ball.getView(), 300, 500, 120, 700);
        // Three seconds of looper time lets the dock and the later half-hide both finish before
        // the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // docked at the left, then half hidden at the edge
        assertEquals(DimenUtilTestAccess.dp(8), BuoyPosition.getLastX());
        assertEquals(ball.layoutParams.y, BuoyPosition.getLastY());
        assertEquals(-ball.getView().getWidth() / 2, ball.layoutParams.x);

        // dragged onto the close target at the bottom centre, the ball goes
        View view = ball.getView();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The move is an offset from the down point (20, 300): the finger travels screenWidth/2 -
        // 24 - at[0] across, e.g. width 480 and at[0] 10 give toX = 20 + 240 - 10 - 24 = 226.
        float toX = 20 + ball.screenWidth / 2 - at[0] - 24;
        // Likewise vertically, the finger travels to 50 px above the screen bottom relative to the
        // ball's on-screen top.
        float toY = 300 + ball.screenHeight - 50 - at[1];
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        // This first move starts the drag, during which the close target is expected to be shown.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // the window manager puts the target at the bottom centre, as its gravity asks
        Field helper = FloatBall.class.getDeclaredField("gestureListener");
        helper.setAccessible(true);
        Field target = FloatViewVisibilityHelper.class.getDeclaredField("hideTips");
        target.setAccessible(true);
        // The target is read from the ball's gesture listener, a FloatViewVisibilityHelper whose
        // hideTips field holds it.
        HideTipsBuoy tips = (HideTipsBuoy) target.get(helper.get(ball));
        tips.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Centres it by hand: screen width 480 and a 100 px wide target give x = 190.
        tips.layoutParams.x = (ball.screenWidth - tips.getView().getMeasuredWidth()) / 2;
        tips.layoutParams.y = ball.screenHeight - tips.getView().getMeasuredHeight();
        // The looper is idled so the new layout is applied before the next move tests for overlap.
        tips.updateViewLayout(); shadowOf(Looper.getMainLooper()).idle();
        // One more pixel of movement makes the listener check the ball against the target at its
        // new place.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY + 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ball.getView().isAttachedToWindow());
        Field ref = FloatViewManager.class.getDeclaredField("floatViewRef");
        ref.setAccessible(true);
        assertNull(ref.get(FloatViewManager.getInstance())); // closed for good, not re-added by a reward
    }

    @Test
    public void aBindTokenBindsTheDeviceOnceAndNotAnother() throws Exception {
        SdkTestSupport.initSdk();
        // Records each callback in order; waiting for the size after each request keeps the two
        // results in sequence.
        final List<String> seen = new ArrayList<>();
        AccountLoginCallback callback = new AccountLoginCallback() {
            public void onSuccess(AccountLoginResult response) {
                seen.add(response.data.account);
            }

            public void onFail(AccountLoginResult response, int code) {
                seen.add("fail " + code);
            }
        };
        AccountLoginRequest.newDeviceRequest(app, "token-1", "d1", "i1", callback).execute();
        SdkTestSupport.idleUntil(() -> seen.size() == 1);
        // Reuses the token the device request just used, with a different account, so the server
        // is expected to refuse it with 40005.
        AccountLoginRequest.newAccountRequest(app, "token-1", "open-9", "t9", callback).execute();
        SdkTestSupport.idleUntil(() -> seen.size() == 2);
        assertEquals("device:d1", seen.get(0));
        assertEquals("fail 40005", seen.get(1));
    }

    @Test
    public void theCouponRewardsOnceAndFailsWhenTheServerHasNoneLeft() throws Exception {
        LocalServer server = SdkTestSupport.startServer();
        // The server starts with two coupons, so one reward leaves one, as the later count check
        // expects.
        server.store.put("vapp.coupons.new", 2);
        FloatBall ball = showBall(server, null);
        // An array so the lambda can increment it; it counts how many times the reward callback
        // ran.
        final int[] rewards = {0};
        FloatViewManager.getInstance().showVolumeReward(app, () -> rewards[0]++);
        // Four seconds of looper time lets the reward view appear before its use button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View use = ball.getView().findViewById(id("lg_iv_ad_volume_use"));
        use.performClick();
        // Waits until the first click's request has completed and the reward callback has run.
        SdkTestSupport.idleUntil(() -> rewards[0] == 1);
        use.performClick(); // the reward is given once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rewards[0]);
        assertEquals(1, VAppUtils.getAdVolumeCount());

        // the server's last coupon goes elsewhere; the ball still shows one
        FloatViewManager.getInstance().hideVolumeReward();
        VAppUtils.consumeVolume(app, new VAppUtils.AdVolumeListener() {
            public void onSuccess(String toolId) {
            }

            public void onError(int code, String msg) {
            }
        });
        SdkTestSupport.idleUntil(() -> VAppUtils.getAdVolumeCount() == 0);
        // Puts the cached count back to 1 so the ball still offers a coupon while the server has
        // none left.
        setCount(1);
        FloatViewManager.getInstance().showVolumeReward(app, () -> rewards[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        use.performClick();
        SdkTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast is expected to join the client's failure text with the server's message.
        assertEquals("消耗广告卷失败：no ad coupon left", textOf(ShadowToast.getLatestToast().getView()));
        assertEquals(1, rewards[0]);
    }

    @Test
    public void rotationPutsTheBallAtTheRightEdgeWhenTheGameAllowsIt() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("enable_float_ball_auto_orientation_rotate", "true");
        FloatBall ball = showBall(SdkTestSupport.startServer(), metaData);
        // Puts the ball near the left edge, so the right-edge result below comes from the rotation
        // handling, not from where the ball was.
        ball.layoutParams.x = 5;
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        // Flips whichever orientation the device has now, so the change is real in either case.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        ball.getView().dispatchConfigurationChanged(turned);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The ball is expected at the right edge with an 8 dp margin: screen width 480, ball 48
        // and margin 16 give x = 416.
        assertEquals(ball.screenWidth - ball.getView().getMeasuredWidth() - DimenUtilTestAccess.dp(8), ball.layoutParams.x);
    }

    /**
     * Needs VAppUtils's static toolAccount to be loaded already, as after init; a null account
     * makes the cast-and-write throw.
     */
    private static void setCount(int count) throws Exception {
        Field field = VAppUtils.class.getDeclaredField("toolAccount");
        field.setAccessible(true);
        ((ToolAccountInfo) field.get(null)).adVolumeCount = count;
    }

    /**
     * Depth-first search that returns the text of the first TextView found, even if that text is
     * empty; a leaf that is neither a TextView nor a ViewGroup makes the cast throw.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            String text = textOf(group.getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Looks an id up by its resource name in the app's package; a name that is not defined gives
     * 0.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Sends a down, four moves at even quarter steps ten milliseconds apart and an up: from x 300
     * to 120 the moves are at 255, 210, 165 and 120.
     */
    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4f, fromY + (toY - fromY) * i / 4f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Lets the test compute pixel sizes with the same DimenUtil.dp2px conversion as the ball.
     */
    static class DimenUtilTestAccess {
        static int dp(int dp) {
            return DimenUtil.dp2px(dp);
        }
    }
}
