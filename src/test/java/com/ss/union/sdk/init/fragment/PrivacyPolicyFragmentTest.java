/*
 * Covers the privacy policy step of SDK init against the local stub server. When the server asks
 * for the policy, init launches InitActivity with flow_type 21 over the game's first activity.
 * Agreeing stores key_is_agree_privacy_policy in lg_init_config, finishes the screen, lets init
 * succeed and reports an agree event. Refusing stores nothing, and init does not succeed. When the
 * server's start.privacy.show flag is false, init succeeds with no screen at all. setUp gives each
 * test a fresh server and grants the default permissions.
 */
package com.ss.union.sdk.init.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.StartRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyFragmentTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() {
        // The server is kept so tests can read its recorded events and change its store.
        server = SdkTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granting the default permissions ahead of time means the screen expected in showPolicy
        // is the policy screen, flow 21.
        shadowOf(app).grantPermissions(SdkTestSupport.DEFAULT_PERMISSIONS);
    }

    /** The game starts the SDK, then its first activity; the policy comes up over it. */
    private InitActivity showPolicy() {
        LGSDK.init(app, SdkTestSupport.configBuilder().build());
        Robolectric.buildActivity(Activity.class).setup();
        // A one-element array lets the anonymous Condition hand back the intent it found.
        final Intent[] started = new Intent[1];
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                // getNextStartedActivity consumes the intent, so it is stored when found rather
                // than fetched again after the wait.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(21, started[0].getIntExtra("flow_type", -1));
        return Robolectric.buildActivity(InitActivity.class, started[0]).setup().get();
    }

    private SharedPreferences initPrefs() {
        return app.getSharedPreferences("lg_init_config", 0);
    }

    @Test
    public void agreeSavesTheChoiceAndInitGoesOn() throws Exception {
        InitActivity activity = showPolicy();

        activity.findViewById(ResourceUtils.getInstance().getId("id", "lg_privacy_agree")).performClick();

        // The choice must already be saved when the click returns, because this check runs before
        // any idling.
        assertTrue(initPrefs().getBoolean("key_is_agree_privacy_policy", false));
        assertTrue(activity.isFinishing());
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return LGSDK.isSdkInitSuccess();
            }
        });
        // The agreement must reach the server as an event labelled privacy_policy with
        // event_type_value agree; every event StartRoutes has collected is scanned.
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                for (JSONObject event : StartRoutes.events(server)) {
                    if ("privacy_policy".equals(event.optString("label")) && "agree".equals(event.optString("event_type_value"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void refuseSavesNothingAndInitStops() {
        InitActivity activity = showPolicy();

        activity.findViewById(ResourceUtils.getInstance().getId("id", "lg_privacy_refuse")).performClick();
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return true;
            }
        });

        assertTrue(activity.isFinishing());
        // The check uses contains rather than getBoolean, so even a stored false value would fail
        // the test.
        assertFalse(initPrefs().contains("key_is_agree_privacy_policy"));
        assertFalse(LGSDK.isSdkInitSuccess());
    }

    @Test
    public void whenTheServerWaivesThePolicyInitGoesOnWithoutIt() {
        // The stub server's start.privacy.show value is set to false before init runs.
        server.store.put("start.privacy.show", false);

        LGSDK.init(app, SdkTestSupport.configBuilder().build());
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return LGSDK.isSdkInitSuccess();
            }
        });

        // No activity of any kind is started, not even the permission screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(initPrefs().contains("key_is_agree_privacy_policy"));
    }
}
