/*
 * Starts the SDK's in-app browser on the agreement URL and checks how the page is set up: the
 * loaded URL, JavaScript enabled, the user agent suffix, the title taken from the page, and the
 * error view with its reload button. The activity is built from the intent that startBrowser
 * fires. The test then calls the WebView's chrome and view clients directly through the
 * Robolectric shadow, so no real page is loaded.
 */
package com.ss.union.sdk.init.fragment;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.init.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitBrowserFragmentTest {

    /**
     * Ids are resolved by resource name at run time through ResourceUtils, not through a generated
     * R class.
     */
    private static View view(InitActivity activity, String id) {
        return activity.findViewById(ResourceUtils.getInstance().getId("id", id));
    }

    /**
     * A minimal GET request for the main frame with no headers, so the error reported below
     * concerns the page itself and not a sub-resource.
     */
    private static WebResourceRequest mainFrameRequest(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void theBrowserShowsThePageAndReloadsAfterAFailure() {
        SdkTestSupport.initSdk();
        Application app = RuntimeEnvironment.getApplication();
        String url = LoginUrls.getDealUrl();

        // startBrowser only starts an activity. The test takes that intent from the application
        // shadow and builds InitActivity from it itself.
        InitActivity.startBrowser(app, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        WebView webView = (WebView) view(activity, "ss_webview");
        ShadowWebView shadow = shadowOf(webView);

        assertEquals(url, shadow.getLastLoadedUrl());
        // The agreement URL carries the game and company names from the test configuration as
        // query parameters.
        assertTrue(url.contains("game=Demo Game&company=Demo Company"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(";/android_ohayoo_sdk"));
        // Calling the chrome client by hand stands in for a loaded page reporting its title, which
        // must end up in the title view.
        shadow.getWebChromeClient().onReceivedTitle(webView, "User agreement");
        assertEquals("User agreement", ((TextView) view(activity, "title")).getText().toString());

        // A host lookup failure on the main frame must swap the WebView for the loading-fail
        // layout.
        shadow.getWebViewClient().onReceivedError(webView, mainFrameRequest(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        });
        assertEquals(View.VISIBLE, view(activity, "ll_loading_fail").getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Reload must call WebView.reload exactly once and make the WebView visible again.
        view(activity, "btn_reload").performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
