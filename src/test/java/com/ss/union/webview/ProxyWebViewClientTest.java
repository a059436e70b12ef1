/*
 * Checks that ProxyWebViewClient fetches a main-frame GET itself when TncManager maps its host to
 * another address. A loopback HTTP server stands in for the mapped host: it records the Cookie
 * header it got and sets two cookies. The test expects status, MIME type and body to come from
 * that server, the WebView's cookie for the URL to be sent, and both set cookies to land in
 * CookieManager, while unmapped hosts and non-GET requests give null. setUp must run first so the
 * mapping points at the server's port.
 */
package com.ss.union.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.adtnc.TncManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProxyWebViewClientTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread with the Cookie header of the last request, or null
     * when none came.
     */
    private String cookieSeen;

    @Before
    public void setUp() throws Exception {
        // the host the rewritten URL points at: answers a page, echoes the cookie it got and sets one
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", exchange -> {
            cookieSeen = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = "<html>hello</html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "theme=dark; Path=/");
            // The exact body length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the test host at this server's real port; every test depends on this mapping.
        TncManager.getInstance().putHostMapping("game.sdk-host.example", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void servesARewrittenMainFrameGetWithItsCookies() throws Exception {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        // Stored before the request so the test can check that the client sends it on to the
        // server.
        CookieManager.getInstance().setCookie("https://game.sdk-host.example/page", "uid=42");

        WebResourceResponse response = new ProxyWebViewClient().shouldInterceptRequest(view,
                request("https://game.sdk-host.example/page", "GET"));

        assertEquals(200, response.getStatusCode());
        // The server's charset suffix is expected to be split off the MIME type.
        assertEquals("text/html", response.getMimeType());
        assertEquals("<html>hello</html>", read(response.getData()));
        assertEquals("uid=42", cookieSeen);
        // each set-cookie is kept, in whatever order the connection lists them
        assertEquals(new HashSet<>(Arrays.asList("uid=42", "session=abc", "theme=dark")), new HashSet<>(Arrays.asList(
                CookieManager.getInstance().getCookie("https://game.sdk-host.example/page").split("; "))));

        // what the network config doesn't rewrite, and what isn't a GET, is left to the WebView
        assertNull(new ProxyWebViewClient().shouldInterceptRequest(view, request("https://other.example/page", "GET")));
        assertNull(new ProxyWebViewClient().shouldInterceptRequest(view, request("https://game.sdk-host.example/page", "POST")));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads until end of stream; with a non-empty buffer, read returns -1 at the end, never 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Builds a main-frame, non-redirect request with a gesture and no headers, so only the URL and
     * method change between cases.
     */
    private static WebResourceRequest request(final String url, final String method) {
        final Map<String, String> headers = new HashMap<>();
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
