/*
 * Collects settings through a fluent setter and writes them onto a WebView. JavaScript follows the
 * flag, which is false until it is set, and DOM storage is turned on in every case.
 */
package com.ss.union.sdk.article.base.browser.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies the SDK's settings to a WebView.
 */
public class WebSettingsHelper {
    private boolean javaScriptEnabled;

    private WebSettingsHelper() {
    }

    public static WebSettingsHelper with(Context context) {
        return new WebSettingsHelper();
    }

    public WebSettingsHelper setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void apply(WebView webView) {
        // The settings are read from the view at apply time, so one helper can be applied to
        // several WebViews.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
    }
}
