/*
 * Checks that SDK init refreshes the app ids from the server and saves the new ones locally. The
 * server's store is seeded with new ids for the test app id before init. The test then waits until
 * the "game_applog_stats" preferences contain "appID" and decodes that value, Base64 over UTF-8
 * JSON, to compare the ad and dy ids.
 */
package com.ss.union.gamecommon.network;

import android.content.SharedPreferences;
import android.util.Base64;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppIdUpdateThreadTest {

    @Test
    public void theRefreshAtInitSavesTheServersNewIds() throws Exception {
        LocalServer server = SdkTestSupport.startServer();
        // The store key joins "start.appid." with the app id, and the server answers the refresh
        // from this entry.
        server.store.put("start.appid." + SdkTestSupport.APP_ID, new JSONObject().put("appID", SdkTestSupport.APP_ID)
                .put("dy_appID", "dy_new").put("ad_appID", "ad_new").put("ap_appID", "ap_new"));

        SdkTestSupport.initSdk(server);

        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("game_applog_stats", 0);
        // The save happens outside the test's flow, so the test idles until the key appears rather
        // than reading it straight away.
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return prefs.contains("appID");
            }
        });
        // Reverses the stored form: Base64 decode, then UTF-8 bytes to text, then JSON.
        JSONObject saved = new JSONObject(new String(Base64.decode(prefs.getString("appID", ""), Base64.DEFAULT), "UTF-8"));
        assertEquals("ad_new", saved.getString("ad_appID"));
        assertEquals("dy_new", saved.getString("dy_appID"));
    }
}
