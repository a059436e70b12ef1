/*
 * Drives LGSDK.showAnnouncements against a local server seeded with notices, and steps through the
 * screen it opens as a user would. The first test queues an announcement, an update and an
 * agreement, then checks each page in turn. It calls the announcement's bridge functions through
 * call and polls the server for reported events through reported. Closing moves on to the update,
 * whose button downloads a file, and agreeing on the last notice finishes the screen. The second
 * test gives the agreement page a load failure and checks the retry control.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.R;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.common.applog.AppLogConfigProvider;
import com.ss.union.stub.server.AccountRoutes;
import com.ss.union.stub.server.LocalServer;
import com.ss.union.stub.server.StartRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's announcements as LGSDK.showAnnouncements shows them: an announcement with its JS
 * bridge, an update with its download, an agreement with agree; close or answer goes to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    /**
     * Application context, used here for the files directory, the clipboard and download services,
     * and the SDK's announcement bookkeeping.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The page's script asks for a function through the bridge; the SDK's answer, if any. */
    private static String call(WebView webView, String func, JSONObject params) throws Exception {
        // Plays the page's side of the bridge in two navigations handled by the SDK's
        // WebViewClient: first a dispatch signal, then the message queue itself.
        ShadowWebView shadow = shadowOf(webView);
        // The dispatch signal must make the SDK ask the page for its queue. Asserting that URL
        // also replaces any earlier answer in getLastLoadedUrl, so a function that does not reply
        // yields null rather than the previous call's reply.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "bytedance://dispatch_message/");
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue();void(0);", shadow.getLastLoadedUrl());
        // One queued message of type call. Its callback id is "cb_" plus the function name, e.g.
        // "cb_appInfo", and the answer is checked against it.
        JSONArray queue = new JSONArray().put(new JSONObject().put("__msg_type", "call")
                .put("__callback_id", "cb_" + func).put("func", func).put("params", params));
        // The queue is sent back as Base64 of its UTF-8 JSON, without line breaks, appended after
        // SCENE_FETCHQUEUE& in a setresult URL.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        SdkTestSupport.idleUntil(() -> true);
        String answer = shadow.getLastLoadedUrl();
        String prefix = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(";
        if (!answer.startsWith(prefix)) {
            return null;
        }
        // The answer is a JavaScript call whose single argument is the message JSON. Cutting off
        // the prefix and the final character, the closing parenthesis, leaves that JSON.
        JSONObject message = new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
        assertEquals("cb_" + func, message.getString("__callback_id"));
        // Only __params is returned, as a string, so callers can compare it exactly, as with
        // {"announce_id":"announce_1"}.
        return message.getJSONObject("__params").toString();
    }

    /**
     * Polls the server's reported events until one has the given label and event_type_value; if
     * several match in one pass, the last in list order is kept. The one-element array carries the
     * match out of the lambda, which can only capture effectively final locals.
     */
    private static JSONObject reported(LocalServer server, String label, String type) {
        final JSONObject[] found = new JSONObject[1];
        SdkTestSupport.idleUntil(() -> {
            for (JSONObject event : StartRoutes.events(server)) {
                if (label.equals(event.optString("label")) && type.equals(event.optString("event_type_value"))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void eachKindIsShownAnsweredAndClosedInTurn() throws Exception {
        final LocalServer server = SdkTestSupport.initSdk();
        // The update notice downloads from this route, so the file written to disk can be checked
        // for this body.
        server.route("/files/update.apk", request -> "the new version");
        AccountRoutes routes = AccountRoutes.of(server);
        // Notice 1 is the announcement; its generated url is the one the page must load.
        JSONObject announce = routes.addNotice(1, "活动", "双倍经验");
        File apk = new File(app.getFilesDir(), "update.apk");
        // Notice 2 is an update: download_url points at the route above, and download_extra names
        // the path where the test expects the downloaded file.
        routes.addNotice(2, "新版本", "修复问题").put("download_url", server.url() + "/files/update.apk")
                .put("package_name", "com.demo.game").put("app_name", "Demo Game").put("download_extra", apk.getPath());
        // Notice 3 is an agreement whose agree-button text is overridden; the button is checked
        // for it later.
        routes.addNotice(3, "用户协议", "协议内容").put("agree_button_text", "同意并继续");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        LGSDK.showAnnouncements(game);
        // showAnnouncements starts MobileActivity from the game asynchronously, so the test waits
        // for the intent and builds the screen from it by hand.
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        final MobileActivity screen = Robolectric.buildActivity(MobileActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();

        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.activity_ll) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_ll).getVisibility());
        WebView page = screen.findViewById(R.id.activity_webview);
        assertEquals(announce.getString("url"), shadowOf(page).getLastLoadedUrl());
        // Showing notice 1 records a show time under its id "1".
        assertTrue(AppLogConfigProvider.getInstance(app).getAnnounceShowTime("1") > 0);
        // Finishing the page load makes the SDK evaluate JavaScript that carries the notice's
        // content into the page.
        shadowOf(page).getWebViewClient().onPageFinished(page, announce.getString("url"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"content\":\"双倍经验\""));

        // getAnnounceID answers with announce_ plus the notice id, and appInfo's appName is
        // expected to be Demo Game.
        assertEquals("{\"announce_id\":\"announce_1\"}", call(page, "getAnnounceID", new JSONObject()));
        assertEquals("Demo Game", new JSONObject(call(page, "appInfo", new JSONObject())).getString("appName"));
        // log_event remaps the page's fields: its label notice_show becomes the event_type_value,
        // its event_type_value page1 becomes event_value, and the label sent to the server is
        // Light_GAME.
        call(page, "log_event", new JSONObject().put("label", "notice_show").put("event_type_value", "page1"));
        assertEquals("page1", reported(server, "Light_GAME", "notice_show").getString("event_value"));
        // copyToClipboard puts the content on the system clipboard as the first item of the
        // primary clip.
        call(page, "copyToClipboard", new JSONObject().put("content", "CODE123"));
        assertEquals("CODE123", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // toast uses the SDK's own toast layout, so the text is read from that layout's content
        // view.
        call(page, "toast", new JSONObject().put("text", "你好"));
        assertEquals("你好", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.lg_common_toast_content)).getText().toString());
        // download_app hands the file to the system DownloadManager; exactly one request is
        // expected.
        call(page, "download_app", new JSONObject().put("download_url", server.url() + "/files/update.apk")
                .put("app_name", "Demo Game"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        SdkTestSupport.idleUntil(() -> shadowOf(downloads).getRequestCount() == 1);

        // Closing the announcement moves to the next notice, the update, and the wait ends once
        // its button is shown.
        screen.findViewById(R.id.btn_activity_close).performClick();
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.update_btn) != null
                && screen.findViewById(R.id.update_btn).isShown());
        // The update button downloads to the download_extra path; the wait ends once the file
        // exists and is non-empty.
        screen.findViewById(R.id.update_btn).performClick();
        SdkTestSupport.idleUntil(() -> apk.exists() && apk.length() > 0);
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("the new version"));

        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.agree_btn) != null && screen.findViewById(R.id.agree_btn).isShown());
        Button agree = screen.findViewById(R.id.agree_btn);
        assertEquals("同意并继续", agree.getText().toString());
        screen.findViewById(R.id.user_agreement_layout).performClick();
        agree.performClick();
        // Agreeing reports a window_click event of type authorize_window with error_code 1. As
        // this is the last notice, the screen also finishes.
        assertEquals(1, reported(server, "window_click", "authorize_window").getInt("error_code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadOffersARetry() throws Exception {
        LocalServer server = SdkTestSupport.initSdk();
        // Only the agreement notice is queued, so the screen opens on the agreement page, whose
        // WebView has the id webview.
        final String url = AccountRoutes.of(server).addNotice(3, "用户协议", "协议内容").getString("url");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LGSDK.showAnnouncements(game);
        SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        final MobileActivity screen = Robolectric.buildActivity(MobileActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        SdkTestSupport.idleUntil(() -> screen.findViewById(R.id.webview) != null);
        WebView page = screen.findViewById(R.id.webview);

        // Reports a main-frame connection failure for the notice's own URL through the page's
        // WebViewClient, the way the WebView itself would report it.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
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
                return null;
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "refused";
            }
        });
        // The failure shows a retry control. Clicking it reloads the page once, hides the control
        // and shows the loading view.
        View retry = screen.findViewById(R.id.agree_loading_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.agree_loading).getVisibility());
    }
}
