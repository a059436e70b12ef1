/*
 * Registers a static bridge class under the game namespace and drives dispatch with jsbridge URLs.
 * It checks the parameters the method got and the JavaScript callback loaded into the WebView.
 */
package com.ss.sys.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeInvokerTest {

    public static class GameBridge {
        /**
         * Static so the test can read what the last call received; each dispatch overwrites it.
         */
        static JSONObject lastParams;

        public static void echo(WebView view, JSONObject params, JsBridgeCallback callback) throws Exception {
            lastParams = params;
            callback.callback(new JSONObject().put("echo", params.optString("text")));
        }
    }

    @Test
    public void aPageCallReachesTheRegisteredStaticMethodAndItsCallback() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsBridgeInvoker.register("game", GameBridge.class);

        // The URL carries the namespace, callback id 7, the method and JSON parameters; the reply
        // comes back to JsBridge.callback with that id.
        assertTrue(JsBridgeInvoker.dispatch(webView, "jsbridge://game:7/echo?{\"text\":\"hi\"}"));
        // The loaded URL is checked only after idling the main looper. lastParams is later checked
        // without idling, so the method itself runs within dispatch.
        ShadowLooper.idleMainLooper();
        assertEquals("hi", GameBridge.lastParams.optString("text"));
        assertEquals("javascript:window.JsBridge && JsBridge.callback(7,{\"echo\":\"hi\"})", shadowOf(webView).getLastLoadedUrl());

        // a call without parameters gets an empty object
        assertTrue(JsBridgeInvoker.dispatch(webView, "jsbridge://game:8/echo"));
        assertEquals(0, GameBridge.lastParams.length());
        assertTrue(JsBridgeInvoker.dispatch(webView, "jsbridge://game:8/echo?"));
        // An unknown method or an unregistered namespace makes dispatch return false.
        assertFalse(JsBridgeInvoker.dispatch(webView, "jsbridge://game:9/unknown?{}"));
        assertFalse(JsBridgeInvoker.dispatch(webView, "jsbridge://other:9/echo?{}"));
    }
}
