/*
 * Runs HttpClient's get and post against the local stub server, whose one route echoes back what
 * it received, and checks the echo. An unrouted path covers the error case.
 */
package com.bytedance.push.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.bytedance.common.push.utility.NetworkClient;
import com.bytedance.common.push.utility.NetworkException;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private LocalServer server;
    private final HttpClient client = new HttpClient();

    @Before
    public void setUp() {
        server = LocalServer.start();
        // The route looks the header up as x-trace, though the test sends X-Trace.
        server.route("/push/echo", request -> new JSONObject().put("method", request.method)
                .put("q", request.query.get("q")).put("version", request.query.get("business_push_version"))
                .put("text", request.form.get("text")).put("trace", request.headers.get("x-trace")));
    }

    @Test
    public void getSendsQueryAndVersionAndReadsGzipBody() throws Exception {
        // Only q is passed, yet business_push_version also comes back, so get adds it. The space
        // in a b must survive encoding, and the echo sits under data in the body.
        String body = client.get(server.url() + "/push/echo", Collections.singletonMap("q", "a b"), new NetworkClient.RequestOptions());
        JSONObject data = new JSONObject(body).getJSONObject("data");
        assertEquals("GET", data.getString("method"));
        assertEquals("a b", data.getString("q"));
        assertEquals("3.2.0-honor", data.getString("version"));
    }

    @Test
    public void postSendsFormBodyWithTheCallersHeaders() throws Exception {
        NetworkClient.RequestOptions options = new NetworkClient.RequestOptions();
        String body = client.post(server.url() + "/push/echo", Arrays.asList(new Pair<>("text", "héllo")),
                Collections.singletonMap("X-Trace", "t1"), options);
        JSONObject data = new JSONObject(body).getJSONObject("data");
        assertEquals("POST", data.getString("method"));
        assertEquals("héllo", data.getString("text"));
        assertEquals("t1", data.getString("trace"));
        // post must send the non-ASCII text intact as a form field and mark the options it was
        // given as form-encoded.
        assertEquals(true, options.formEncoded);
    }

    @Test
    public void non200AnswerBecomesNetworkExceptionWithItsStatus() throws Exception {
        try {
            // There is no route for this path, so the 404 must surface as a NetworkException
            // carrying that status; fail() catches a call that returns instead.
            client.get(server.url() + "/push/missing", null, new NetworkClient.RequestOptions());
            fail();
        } catch (NetworkException e) {
            assertEquals(404, e.getStatusCode());
        }
    }
}
