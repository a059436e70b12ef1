/*
 * Tests the push wrapper over the BDPush service. setUp replaces the PushManager singleton by
 * reflection with a fresh instance and calls init, as a newly started process would. The tests
 * then drive the push service directly by delivering clicks and arrivals. They check that the
 * game's listeners get each message once, including messages that came before a listener was set,
 * and that a click with no listener starts the launcher activity. They also check that red badge
 * and notification permission calls reach the system or the push service.
 */
package com.ss.union.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.push.BDPush;
import com.bytedance.push.PushBody;
import com.bytedance.push.PushService;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private Application app;
    private PushManager push;
    /**
     * Collects one line per delivered callback, in order of delivery.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a fresh push manager, as in a newly started process, started the way the game's Application does
        ReflectionHelpers.setStaticField(Class.forName(PushManager.class.getName() + "$SingletonHolder"), "instance",
                ReflectionHelpers.callConstructor(PushManager.class));
        push = PushManager.getInstance();
        push.init(app);
    }

    /**
     * Every field is derived from id, so a callback line shows which message produced it; for
     * example, id 7 gives "title 7".
     */
    private static PushBody body(long id, String openUrl) {
        PushBody body = new PushBody();
        body.id = id;
        body.title = "title " + id;
        body.text = "text " + id;
        body.imageUrl = "https://img.example/" + id;
        body.open_url = openUrl;
        return body;
    }

    private final OnNotificationClickListener clickListener = new OnNotificationClickListener() {
        @Override
        public void onNotificationClick(Context context, int type, String title, String text, String imageUrl, Uri uri, long id) {
            received.add("click " + type + " " + title + " " + uri + " " + id);
        }
    };

    @Test
    public void initReadsParamsStartsPushSdkAndItsDaemon() {
        // The push service must hold the app id that init read.
        assertEquals(1001, BDPush.getService().getAid());
        // init must also start PushService as a service.
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), daemon.getComponent().getClassName());
    }

    @Test
    public void clickReachesGameListenerAndAnEarlierClickIsDeliveredOnce() {
        shadowOf(app).clearNextStartedActivities();
        // This click arrives before any listener is set, so it must be held until a listener is
        // set and then delivered.
        BDPush.getService().deliverClick(app, 1, body(7, "game://level/3"));
        push.setOnPushClickListener(clickListener);
        // Delivery is posted to the main looper, so the looper must be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("click 1 title 7 game://level/3 7", received.get(0));

        // Setting the listener again must not replay click 7; only the new click adds a second
        // entry.
        push.setOnPushClickListener(clickListener);
        BDPush.getService().deliverClick(app, 2, body(8, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        // With a null open_url the Uri prints as empty text, not "null", which leaves two spaces
        // between "title 8" and the id 8.
        assertEquals("click 2 title 8  8", received.get(1));
    }

    @Test
    public void clickWithNoListenerStartsTheLauncherActivity() {
        // No listener is set in this test, so the click falls back to opening the game's launcher
        // activity.
        BDPush.getService().deliverClick(app, 1, body(9, "game://shop"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(app.getPackageName(), launch.getComponent().getPackageName());
        // The intent targets the launcher activity by component and sets no package of its own.
        assertNull(launch.getPackage());
    }

    @Test
    public void arrivalReachesGameListenerAndAnEarlierOneIsDeliveredOnce() {
        OnPushMessageArriveListener listener = new OnPushMessageArriveListener() {
            @Override
            public void onPushArrive(Context context, int type, String title, String text, String imageUrl, String openUrl, long id) {
                received.add("arrive " + type + " " + text + " " + openUrl + " " + id);
            }
        };
        BDPush.getService().deliverArrive(app, 3, body(11, "game://mail"));
        // Unlike a click, an arrival with no listener starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        push.setOnPushArriveListener(listener);
        BDPush.getService().deliverArrive(app, 4, body(12, "game://gift"));
        shadowOf(Looper.getMainLooper()).idle();
        // The held arrival 11 is delivered first, followed by arrival 12.
        assertEquals(2, received.size());
        assertEquals("arrive 3 text 11 game://mail 11", received.get(0));
        assertEquals("arrive 4 text 12 game://gift 12", received.get(1));
    }

    @Test
    public void redBadgeCallsReachThePushSdk() {
        push.enableRedBadgeWithDefaultStrategy(app, true);
        push.setRedBadgeNumber(app, 5);
        assertTrue(BDPush.getService().isRedBadgeEnabled());
        assertEquals(5, BDPush.getService().getRedBadgeNumber());
    }

    @Test
    public void notificationPermissionAnswerFollowsTheSystem() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The answer follows the system setting in both directions, false then true.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(push.notificationPermissionEnable(app));
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(push.notificationPermissionEnable(app));
    }
}
