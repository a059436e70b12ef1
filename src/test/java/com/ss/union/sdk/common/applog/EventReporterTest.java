/*
 * Sends one event through EventLogger.logEvent and waits until the local server's recorded events
 * include one labelled "demo_click". The asserts pin how the four arguments land in the event:
 * tag, label, event_type_value and event_value, plus a fixed category. They also check that the
 * common header carries the test app id and the "test_channel" channel.
 */
package com.ss.union.sdk.common.applog;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.StartRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void aLoggedEventReachesTheServerWithTheCommonHeader() {
        final LocalServer server = SdkTestSupport.initSdk();

        EventLogger.logEvent("Light_GAME", "demo_click", "button", "42");

        // A one-slot array lets the anonymous Condition hand its match back out; the loop keeps
        // the last matching event it sees.
        final JSONObject[] received = new JSONObject[1];
        SdkTestSupport.idleUntil(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                for (JSONObject event : StartRoutes.events(server)) {
                    if ("demo_click".equals(event.optString("label"))) {
                        received[0] = event;
                    }
                }
                return received[0] != null;
            }
        });
        assertEquals("umeng", received[0].optString("category"));
        assertEquals("Light_GAME", received[0].optString("tag"));
        assertEquals("button", received[0].optString("event_type_value"));
        assertEquals("42", received[0].optString("event_value"));
        JSONObject header = received[0].optJSONObject("header");
        assertEquals(SdkTestSupport.APP_ID, header.optString("local_app_id"));
        assertEquals("test_channel", header.optString("channel"));
    }
}
