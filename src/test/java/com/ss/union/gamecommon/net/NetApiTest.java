/*
 * Runs a small NetApi subclass end to end against a LocalServer. GreetingApi supplies a
 * GreetingResponse from createResponse, fills its greeting from the reply's data object in
 * parseBody, and reports through a callback that writes into the outcome array. setUp registers a
 * /core/greet route that answers with a greeting or raises ApiError 7 for the name "nobody".
 * runToEnd calls execute and then polls the main looper until a callback has stored a response,
 * which lets the tests read the outcome synchronously.
 */
package com.ss.union.gamecommon.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetApiTest {

    private LocalServer server;
    /**
     * Slot 0 holds the response given to either callback, and slot 1 the code given to onFail. On
     * success slot 1 stays null, and runToEnd stops polling once slot 0 is set.
     */
    private final Object[] outcome = new Object[2];

    /** Reads data.greeting; the server's reply to /core/greet. */
    static class GreetingResponse extends NetResponse {
        String greeting;

        GreetingResponse() {
            super(1);
        }
    }

    class GreetingApi extends NetApi<GreetingResponse> {
        GreetingApi(Context context, NetRequest request) {
            super(context, request, new NetResponseCallback<GreetingResponse>() {
                @Override
                public void onSuccess(GreetingResponse response) {
                    outcome[0] = response;
                }

                @Override
                public void onFail(GreetingResponse response, int code) {
                    outcome[0] = response;
                    outcome[1] = code;
                }
            });
        }

        @Override
        protected NetResponse createResponse() {
            return new GreetingResponse();
        }

        @Override
        protected void parseBody(JSONObject jo, JSONObject data) {
            // optString gives an empty string when the data object has no greeting, so a reply
            // without it still parses.
            response.greeting = data.optString("greeting");
        }
    }

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = LocalServer.start();
        server.route("/core/greet", request -> {
            // The ApiError carries code 7 and "no name"; the second test expects both to surface
            // in onFail and in errorMsg.
            if ("nobody".equals(request.param("name"))) {
                throw new LocalServer.ApiError(7, "no name");
            }
            // Including request.method lets the first test confirm the request went out as GET:
            // "GET hello ann".
            return new JSONObject().put("greeting", request.method + " hello " + request.param("name"));
        });
    }

    private void runToEnd(NetApi<?> api) throws InterruptedException {
        api.execute();
        // Up to 500 rounds of a 10 ms sleep, about five seconds, with the main looper idled each
        // round so callbacks posted to it can run. On timeout it returns quietly, leaving
        // outcome[0] null, so the test's later cast and asserts fail.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successParsesTheDataAndCallsOnSuccess() throws Exception {
        runToEnd(new GreetingApi(RuntimeEnvironment.getApplication(),
                new NetRequest.NetRequestBuilder().url(server.url() + "/core/greet").addParam("name", "ann").buildGet()));
        GreetingResponse response = (GreetingResponse) outcome[0];
        assertTrue(response.isSuccess());
        assertEquals("GET hello ann", response.greeting);
        // Only onFail writes slot 1, so null here also shows the failure path was not taken.
        assertEquals(null, outcome[1]);
    }

    @Test
    public void errorReplyCallsOnFailWithTheServerCode() throws Exception {
        runToEnd(new GreetingApi(RuntimeEnvironment.getApplication(),
                new NetRequest.Builder().url(server.url() + "/core/greet").param("name", "nobody").build()));
        GreetingResponse response = (GreetingResponse) outcome[0];
        assertFalse(response.isSuccess());
        assertEquals(7, outcome[1]);
        assertEquals("no name", response.errorMsg);
    }
}
