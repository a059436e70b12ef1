/*
 * Runs the SDK init against a seeded local server. It checks that the init callback fires with the
 * success flag already set and that the server's start config reached the local store.
 */
package com.ss.union.game.sdk;

import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LGSDKTest {

    @Test
    public void initEndsInTheCallbackWithTheServerConfigApplied() throws Exception {
        LocalServer server = SdkTestSupport.startServer();
        // Seeded before init so that init's config request finds it; the minor level and the
        // splash group are read back below.
        server.store.put("start.config", new JSONObject().put("errno", 0).put("primary_minor_level", "8")
                .put("splash_ad", new JSONObject().put("show_splash_ad", true).put("group", "B2").put("interval_times", 3)));
        final boolean[] called = new boolean[1];
        LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess() {
                called[0] = LGSDK.isSdkInitSuccess();
            }
        });
        // startServer has reset the flag, so it is false before this init.
        assertFalse(LGSDK.isSdkInitSuccess());

        SdkTestSupport.initSdk(server);

        assertTrue(called[0]);
        assertEquals("8", LocalConfigStore.getInstance().getPrimaryMinorLevel());
        assertEquals(GameSDKOption.SplashAdConfig.Group.B2, LocalConfigStore.getInstance().getSplashAdConfig().getGroup());
        // The app id comes from the encoded config that SdkTestSupport builds.
        assertEquals(SdkTestSupport.APP_ID, GameSdk.getInstance().getAppId());
    }
}
