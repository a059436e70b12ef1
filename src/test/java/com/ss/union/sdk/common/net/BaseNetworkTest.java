/*
 * Runs a BaseNetwork.RequestTask against a local server route and checks the Message it posts to a
 * SafeHandler. ScoreTask supplies the request parameters and parses the response, and run starts
 * one task and idles until the handler has captured a message. On success the task posts what 10
 * with the request as obj and its parsed fields filled in. On server errors it posts what 11 with
 * errorCode and errorMessage set on the request.
 */
package com.ss.union.sdk.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.common.net.model.BaseRequest;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseNetworkTest {

    private LocalServer server;
    /**
     * Set by the handler through Message.obtain(message), a copy, because the looper recycles the
     * original once it has been handled.
     */
    private Message received;

    /**
     * The errorCode, errorMessage and logId fields read by the tests come from BaseRequest.
     */
    static class ScoreRequest extends BaseRequest {
        String player;
        int score;
    }

    static class ScoreTask extends BaseNetwork.RequestTask {
        ScoreTask(SafeHandler handler, String url, ScoreRequest request) {
            super(RuntimeEnvironment.getApplication(), handler, url, request);
        }

        @Override
        protected Map<String, String> buildParams(BaseRequest request) {
            return Collections.singletonMap("player", ((ScoreRequest) request).player);
        }

        @Override
        protected void parseResponse(JSONObject response, BaseRequest request) {
            ((ScoreRequest) request).score = response.optInt("score");
        }
    }

    @Before
    public void setUp() {
        // AppContext is set up directly rather than through initSdk, so this test starts its own
        // LocalServer.
        AppContext.init(RuntimeEnvironment.getApplication());
        server = LocalServer.start();
        // The route has three outcomes by player. "late" gets a raw body with message "error" and
        // a session_expired data block, and "eve" gets an ApiError with code 3. Any other name
        // scores ten points per character.
        server.route("/core/score", request -> {
            if ("late".equals(request.param("player"))) {
                return LocalServer.raw(new JSONObject().put("message", "error")
                        .put("data", new JSONObject().put("name", "session_expired").put("error_code", 5)));
            }
            if ("eve".equals(request.param("player"))) {
                throw new LocalServer.ApiError(3, "unknown player");
            }
            return new JSONObject().put("score", request.param("player").length() * 10);
        });
    }

    private ScoreRequest run(String player) {
        ScoreRequest request = new ScoreRequest();
        request.player = player;
        // A new handler is made per run; it only stores a copy of whatever message arrives.
        SafeHandler handler = new SafeHandler(message -> received = Message.obtain(message));
        new ScoreTask(handler, server.url() + "/core/score", request).start();
        // The wait ends on the first message, so received must be null before each run; the error
        // test clears it between its two runs.
        SdkTestSupport.idleUntil(() -> received != null);
        return request;
    }

    @Test
    public void successPostsTheParsedDataWithWhat10() throws Exception {
        ScoreRequest request = run("ann");
        assertEquals(10, received.what);
        assertEquals(request, received.obj);
        // "ann" has 3 characters, so the route answers 3 × 10 = 30.
        assertEquals(30, request.score);
    }

    @Test
    public void errorPostsTheServerCodeAndMessageWithWhat11() throws Exception {
        ScoreRequest request = run("eve");
        assertEquals(11, received.what);
        assertEquals(3, request.errorCode);
        assertEquals("unknown player", request.errorMessage);
        received = null;
        ScoreRequest expired = run("late");
        // The test expects the session_expired body to yield errorCode -24 rather than the body's
        // error_code of 5, and a logId that starts with "log".
        assertEquals(-24, expired.errorCode);
        assertTrue(expired.logId.startsWith("log"));
    }
}
