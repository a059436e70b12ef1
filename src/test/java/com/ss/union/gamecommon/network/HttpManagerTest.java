/*
 * Exercises the HttpManager singleton against a LocalServer with three routes. /core/echo returns
 * the name parameter and the x-token header, /core/fail raises ApiError 1001 with the name in its
 * message, and /core/upload reports the kind field plus the name and bytes of the first "image"
 * part. getText and postText return the reply text directly, even for an error reply. postAsync
 * and uploadFiles report through ResultCallback; Recorder stores each outcome in its own slot and
 * counts down a latch the test awaits. head returns the raw okhttp Response.
 */
package com.ss.union.gamecommon.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.sdk.base.AppContext;
import com.ss.union.stub.server.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private LocalServer server;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = LocalServer.start();
        // The header name is looked up in lower case, and the first test expects the x-token it
        // sent to come back here.
        server.route("/core/echo", request -> new JSONObject().put("name", request.param("name"))
                .put("token", request.headers.get("x-token")));
        server.route("/core/fail", request -> {
            throw new LocalServer.ApiError(1001, "bad name " + request.param("name"));
        });
        // The files map holds a list of parts per field name. The bytes are read back as UTF-8
        // text so the test can compare them with what it wrote.
        server.route("/core/upload", request -> new JSONObject().put("kind", request.param("kind"))
                .put("file", request.files.get("image").get(0).fileName)
                .put("bytes", new String(request.files.get("image").get(0).data, "UTF-8")));
    }

    @Test
    public void getTextSendsTheHeaderAndReturnsTheReply() throws Exception {
        // The NameValuePair is sent as a request header, while the name travels in the query
        // string.
        String text = HttpManager.getInstance().getText(server.url() + "/core/echo?name=ann", new NameValuePair("x-token", "t1"));
        JSONObject data = new JSONObject(text).getJSONObject("data");
        assertEquals("ann", data.getString("name"));
        assertEquals("t1", data.getString("token"));
    }

    @Test
    public void postTextSendsTheFormAndAddsTheLogIdToAnError() throws Exception {
        List<NameValuePair> form = Arrays.asList(new NameValuePair("name", "bob"));
        assertEquals("bob", new JSONObject(HttpManager.getInstance().postText(server.url() + "/core/echo", form))
                .getJSONObject("data").getString("name"));
        // An error reply comes back as text rather than an exception. Its data holds error_msg,
        // and the top level carries a logid that the test expects to begin with "log".
        JSONObject error = new JSONObject(HttpManager.getInstance().postText(server.url() + "/core/fail", form));
        assertEquals("bad name bob", error.getJSONObject("data").getString("error_msg"));
        assertTrue(error.getString("logid").startsWith("log"));
    }

    @Test
    public void postAsyncParsesSuccessAndErrorReplies() throws Exception {
        final Object[] results = new Object[2];
        // The count of 2 matches the two async calls. Each Recorder writes its own slot, so their
        // completion order does not matter.
        final CountDownLatch done = new CountDownLatch(2);
        List<NameValuePair> form = Arrays.asList(new NameValuePair("name", "cy"));
        HttpManager.getInstance().postAsync(server.url() + "/core/echo", form, new Recorder(results, 0, done));
        HttpManager.getInstance().postAsync(server.url() + "/core/fail", form, new Recorder(results, 1, done));
        // Bounded wait; if both callbacks have not arrived within 10 seconds, await returns false
        // and the assert fails.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("cy", new JSONObject((String) results[0]).getJSONObject("data").getString("name"));
        // The failing call arrives through onError as a ResponseError carrying the server's code,
        // message and log id.
        ResponseError error = (ResponseError) results[1];
        assertEquals(1001, error.getCode());
        assertEquals("bad name cy", error.getMessage());
        assertTrue(error.getLogId().startsWith("log"));
    }

    @Test
    public void uploadFilesSendsFieldsAndFilesAsMultipart() throws Exception {
        // The file is written to the app cache dir before the upload, and its text content is
        // compared with the echoed bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PNGDATA".getBytes("UTF-8"));
        }
        final Object[] results = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        HttpManager.getInstance().uploadFiles(server.url() + "/core/upload", Arrays.asList(new NameValuePair("kind", "bug")),
                "image", new File[]{file}, new Recorder(results, 0, done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        JSONObject data = new JSONObject((String) results[0]).getJSONObject("data");
        assertEquals("bug", data.getString("kind"));
        assertEquals("shot.png", data.getString("file"));
        assertEquals("PNGDATA", data.getString("bytes"));
    }

    @Test
    public void headAnswersWithTheHeadersOnly() throws Exception {
        // try-with-resources closes the Response. The route answers HEAD with status 200 and an
        // x-tt-logid header.
        try (Response response = HttpManager.getInstance().head(server.url() + "/core/echo", null, "agent")) {
            assertEquals(200, response.code());
            assertTrue(response.header("x-tt-logid").startsWith("log"));
        }
    }

    /**
     * Stores whichever callback fires in results[index] and counts the latch down once, so one
     * Recorder per call.
     */
    private static class Recorder implements ResultCallback {
        private final Object[] results;
        private final int index;
        private final CountDownLatch done;

        Recorder(Object[] results, int index, CountDownLatch done) {
            this.results = results;
            this.index = index;
            this.done = done;
        }

        @Override
        public void onSuccess(String text) {
            results[index] = text;
            done.countDown();
        }

        @Override
        public void onError(ResponseError error) {
            results[index] = error;
            done.countDown();
        }
    }
}
