/*
 * Drives LoginController.guestLogin against a guest-login route overridden to return a fixed raw
 * JSON reply. It then reads the LoginResponse from the Message that the SafeHandler delivers. The
 * tests check how the error fields are mapped, that session_expired becomes -24, and that a
 * success reply without data yields a null user. tearDown registers the LoginRoutes routes again
 * so the override does not carry into later tests.
 */
package com.ss.union.login.sdk.api;

import android.os.Message;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.entity.LoginResponse;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.LoginRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How a login request reads the server's error replies (the log id comes from the reply's header).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    private LocalServer server;
    /**
     * Holds a copy of the delivered message; result.what and result.obj are read from it after the
     * handler has dispatched the original.
     */
    private Message result;
    /** Held here: the handler keeps its callback only weakly. */
    private final SafeHandler.Callback callback = msg -> result = Message.obtain(msg);

    @Before
    public void setUp() {
        server = SdkTestSupport.initSdk();
    }

    @After
    public void tearDown() {
        LoginRoutes.register(server);
    }

    private LoginResponse guestLoginAnswered(final String reply) {
        // LocalServer.raw sends the reply exactly as given, so the test controls the whole body,
        // including the message and data fields.
        server.route("/game_sdk/light_game/guest_login", r -> LocalServer.raw(new JSONObject(reply)));
        LoginController.guestLogin(RuntimeEnvironment.getApplication(), new SafeHandler(callback));
        // Idles until the callback stores a message; both error and success replies are expected
        // to arrive with what 11.
        SdkTestSupport.idleUntil(() -> result != null);
        assertEquals(11, result.what);
        return (LoginResponse) result.obj;
    }

    @Test
    public void errorReplyFillsCodeMessageLogIdAndCaptcha() {
        LoginResponse response = guestLoginAnswered("{\"message\":\"error\",\"data\":"
                + "{\"error_code\":50000,\"description\":\"restricted\",\"captcha\":\"c1\",\"alert_text\":\"a1\"}}");

        assertEquals(50000, response.errorCode);
        assertEquals("restricted", response.errorMsg);
        assertTrue(response.logId.startsWith("log"));
        assertEquals("c1", response.captcha);
        assertEquals("a1", response.alertText);
    }

    @Test
    public void expiredSessionAndEmptySuccessAreFailures() {
        // A data name of session_expired maps to -24 regardless of the reply's own error_code of
        // 7.
        assertEquals(-24, guestLoginAnswered("{\"message\":\"error\",\"data\":{\"name\":\"session_expired\","
                + "\"error_code\":7}}").errorCode);
        // Cleared so the next idleUntil waits for the new message instead of returning at once on
        // the old one.
        result = null;
        // A "success" reply with no data still yields a LoginResponse, but its user is null.
        assertEquals(null, guestLoginAnswered("{\"message\":\"success\"}").user);
    }
}
