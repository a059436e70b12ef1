package com.ss.sys.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Hands a bridge method's result back to the page: the callback id is the port of the jsbridge:// URL.
 */
public class JsBridgeCallback {

    private final WebView webView;
    private final String callbackId;

    public JsBridgeCallback(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void callback(final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.JsBridge && JsBridge.callback(" + callbackId + "," + result + ")");
            }
        });
    }
}
