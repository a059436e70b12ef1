/*
 * Robolectric tests check that the scheme activity forwards an incoming view intent to the app's
 * launcher activity once the SDK has initialised. They also check that it waits while init is
 * still running, and that it otherwise finishes with a result. A step run before each test
 * registers a launcher activity in the shadow package manager, so the forwarding has a target to
 * resolve. Each test then builds the activity with the shared REQUEST intent and inspects what it
 * started, what result it set and whether it is finishing.
 */
package com.ss.union.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.stub.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LGSchemeActivityTest {

    /**
     * Shared by all three tests; its data Uri is compared with what the activity forwards, so the
     * forwarded intent must carry the same Uri.
     */
    private static final Intent REQUEST = new Intent(Intent.ACTION_VIEW, Uri.parse("lgsdk://reward/claim?id=7"));

    /**
     * Runs before every test because, without a MAIN/LAUNCHER filter on an activity in the app's
     * own package, the shadow package manager resolves no launch target to forward to.
     */
    @Before
    public void registerTheGamesLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName(app.getPackageName(), "com.example.game.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    @Test
    public void handsTheRequestToTheGameWhenTheSdkIsInitialised() {
        SdkTestSupport.initSdk();
        LGSchemeActivity activity = Robolectric.buildActivity(LGSchemeActivity.class, REQUEST).setup().get();

        Intent handed = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.game.MainActivity", handed.getComponent().getClassName());
        assertEquals(REQUEST.getData(), handed.getData());
        // FLAG_ACTIVITY_FORWARD_RESULT means a result set by the game goes back to whoever started
        // the scheme activity.
        assertTrue((handed.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void waitsForTheGamesInitWhenItIsUnderWay() {
        LocalServer server = SdkTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The privacy agreement and permissions are set by hand so LGSDK.init proceeds, while init
        // may stay incomplete until initSdk(server) finishes it.
        app.getSharedPreferences("lg_init_config", 0).edit().putBoolean("key_is_agree_privacy_policy", true).commit();
        shadowOf(app).grantPermissions(SdkTestSupport.DEFAULT_PERMISSIONS);
        LGSDK.init(app, SdkTestSupport.configBuilder().build());

        // create() only, not setup(), so the activity is observed early in its lifecycle while
        // init may still be pending.
        ActivityController<LGSchemeActivity> controller = Robolectric.buildActivity(LGSchemeActivity.class, REQUEST).create();
        // The guard allows for init having already finished; the activity must stay open only
        // while init is still pending.
        if (!LGSDK.isSdkInitSuccess()) {
            assertFalse(controller.get().isFinishing());
        }
        // Completing init against the same server lets the waiting activity forward the request
        // and finish.
        SdkTestSupport.initSdk(server);
        assertTrue(controller.get().isFinishing());
        assertEquals(REQUEST.getData(), shadowOf(controller.get()).getNextStartedActivity().getData());
    }

    @Test
    public void refusesWhenTheGameNeverInitialisedAndIgnoresForeignIntents() {
        // The server runs but the SDK is never initialised, so the request cannot be forwarded.
        SdkTestSupport.startServer();
        Activity refused = Robolectric.buildActivity(LGSchemeActivity.class, REQUEST).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(refused).getResultCode());
        // A RESULT_OK result carrying status 9999 is the refusal answer the test expects.
        assertEquals(9999, shadowOf(refused).getResultIntent().getIntExtra("status", 0));
        assertTrue(refused.isFinishing());

        // An https Uri is not the lgsdk scheme, so the activity finishes without starting
        // anything.
        Activity foreign = Robolectric.buildActivity(LGSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x"))).setup().get();
        assertTrue(foreign.isFinishing());
        assertEquals(null, shadowOf(foreign).getNextStartedActivity());
    }
}
