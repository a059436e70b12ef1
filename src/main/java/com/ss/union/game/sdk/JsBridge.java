/*
 * Bridges a `WebView` page to native code. The page calls `reportLocalEvent` with a custom-scheme
 * URL; allowed URLs are handed to a main-looper handler as message 10. `handleUri` then turns a
 * dispatch URL into a queue-fetch script, and a set-result URL carrying the `SCENE_FETCHQUEUE`
 * scene into a Base64 JSON array of messages. Each valid entry becomes a `JsMessage` posted as
 * message 11 and processed on the main thread: `fillParams` may build a reply that `sendCallback`
 * pushes back through `loadUrl`, and the `func` name selects a native action. Context, fragment
 * and `WebView` are held weakly so the bridge does not keep them alive.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.gamecommon.util.ClipboardUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.common.AppInfo;
import com.ss.union.sdk.common.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge implements SafeHandler.Callback {
    private static final String TAG = "a";
    /**
     * Only the keys are consulted, through `containsKey`; the Boolean values are never read. A URL
     * whose host is not a key is rejected by `isAllowedUri`.
     */
    private static Map<String, Boolean> allowedHosts = new ConcurrentHashMap();
    protected Handler handler;
    private AppData appData;
    private WeakReference<Context> contextRef;
    WeakReference<Fragment> fragmentRef;
    private WeakReference<WebView> webViewRef;

    static {
        allowedHosts.put("log_event", true);
        allowedHosts.put("open", true);
        allowedHosts.put("download_app", true);
        allowedHosts.put("disable_swipe", true);
        allowedHosts.put("view_image_list", true);
        allowedHosts.put("close_current_page", true);
        allowedHosts.put("private", true);
        allowedHosts.put("dispatch_message", true);
    }

    public JsBridge(AppData appData, Context context) {
        this.appData = appData;
        this.contextRef = new WeakReference<>(context);
        // `@JavascriptInterface` methods are invoked on the `WebView`'s JavaScript bridge thread.
        // Routing through a main-looper handler moves the actual work onto the main thread, where
        // `WebView.loadUrl` must be called.
        this.handler = new SafeHandler(Looper.getMainLooper(), this);
    }

    public void setWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * Passing null clears the reference. `fillParams` checks both the reference and its target
     * before use.
     */
    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            this.fragmentRef = new WeakReference<>(fragment);
        } else {
            this.fragmentRef = null;
        }
    }

    /**
     * The scheme must match exactly, case included, and the host must be a key of `allowedHosts`.
     * For example, host `"open"` passes and host `"foo"` fails. A null host makes
     * `ConcurrentHashMap.containsKey` throw, which is caught and yields false.
     */
    public boolean isAllowedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            if (!"bytedance".equals(uri.getScheme())) {
                return false;
            }
            String host = uri.getHost();
            if (allowedHosts.containsKey(host)) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean reportLocalEvent(String url) {
        Logger.debug(TAG, "reportLocalEvent: " + url);
        if (this.appData == null) {
            return false;
        }
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        boolean handled = false;
        try {
            Uri uri = Uri.parse(url);
            if (isAllowedUri(uri)) {
                handled = true;
                Message message = this.handler.obtainMessage(10);
                message.obj = uri;
                this.handler.sendMessage(message);
            }
        } catch (Exception unused) {
        }
        return handled;
    }

    /**
     * Message 10 carries a `Uri` for `handleUri`, and message 11 carries a `JsMessage` for
     * `processJsMsg`. Any other `what`, or an unexpected payload type, is ignored, and exceptions
     * are swallowed so one bad message does not break the handler.
     */
    @Override
    public void handleMsg(Message message) {
        Uri uri;
        if (message == null) {
            return;
        }
        int i = message.what;
        if (i != 10) {
            if (i == 11 && (message.obj instanceof JsMessage)) {
                try {
                    processJsMsg((JsMessage) message.obj);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        try {
            if (message.obj instanceof Uri) {
                uri = (Uri) message.obj;
            } else {
                uri = null;
            }
            if (uri == null) {
                return;
            }
            handleUri(uri);
        } catch (Exception unused) {
        }
    }

    /**
     * Only the `private` and `dispatch_message` hosts lead to any work. URLs with other allowed
     * hosts are accepted by `reportLocalEvent` but do nothing here.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("private".equals(host) || "dispatch_message".equals(host)) {
                checkBridgeSchema(uri.toString());
            }
        } catch (Exception e) {
            Logger.warn(TAG, "handleUri exception: " + e);
        }
    }

    private WebView getWebView() {
        WeakReference<WebView> weakReference = this.webViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * The whole JSON message is embedded as the argument of a `javascript:` URL. Nothing is sent
     * once the `WebView` has been collected or was never set.
     */
    private void dispatchToJs(JSONObject message) {
        if (message == null) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            String script = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + message.toString() + ")";
            webView.loadUrl(script);
            if (Logger.isDebug()) {
                Logger.verbose(TAG, "js_msg " + script);
            }
        }
    }

    /**
     * The prefix is checked again because this method is public and can be reached without
     * `isAllowedUri`. The dispatch URL must match exactly, trailing slash included, and it makes
     * the page's bridge run `_fetchQueue`.
     */
    public void checkBridgeSchema(String url) {
        if (url == null) {
            return;
        }
        if (!url.startsWith("bytedance://")) {
            return;
        }
        try {
            if (url.equals("bytedance://dispatch_message/")) {
                WebView webView = getWebView();
                if (webView != null) {
                    Log.e(TAG, "checkBridgeSchema: " + url);
                    webView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue();void(0);");
                }
            } else if (url.startsWith("bytedance://private/setresult/")) {
                // 38 is '&', which separates the scene name from the Base64 payload
                int ampersand = url.indexOf(38, "bytedance://private/setresult/".length());
                // The search starts after the prefix, so a found `'&'` is always past index 30 and
                // only the not-found value -1 fails this test.
                if (ampersand > 0) {
                    // 30 is the length of the set-result prefix. For a URL made of that prefix
                    // followed by `SCENE_FETCHQUEUE&abc`, the scene is `SCENE_FETCHQUEUE` and the
                    // payload is `abc`.
                    String scene = url.substring(30, ampersand);
                    String payload = url.substring(ampersand + 1);
                    if (scene.equals("SCENE_FETCHQUEUE") && payload.length() > 0) {
                        parseMsgQueue(payload);
                    }
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Only messages of type `"call"` are processed. `fillParams` runs before the callback-id
     * check, but a message without a callback id stops there, so neither a reply nor any of the
     * actions below happens without one. A reply is sent only when `fillParams` returned true,
     * which happens only for `getAnnounceID` and `appInfo`.
     */
    private void processJsMsg(JsMessage jsMessage) throws Exception {
        Log.e(TAG, "processJsMsg: " + jsMessage.func);
        JSONObject params = jsMessage.params;
        if (!"call".equals(jsMessage.type)) {
            return;
        }
        boolean filled = fillParams(jsMessage, params);
        if (StringUtils.isEmpty(jsMessage.callbackId)) {
            return;
        }
        if (filled) {
            sendCallback(jsMessage.callbackId, params);
        }
        if ("log_event".equals(jsMessage.func)) {
            String label = params.optString("label");
            String typeValue = "";
            try {
                typeValue = params.optString("event_type_value");
            } catch (Exception unused) {
            }
            EventLogger.logEvent("Light_GAME", "Light_GAME", label, typeValue);
        } else if ("copyToClipboard".equals(jsMessage.func)) {
            copyToClipboard(jsMessage.params);
        } else if ("download_app".equals(jsMessage.func)) {
            String appName = jsMessage.params.optString("app_name");
            AppVersionUtils.downloadOrView(jsMessage.params.optString("download_url"), appName, this.contextRef.get(), true);
        } else if ("toast".equals(jsMessage.func)) {
            // `get` throws when `"text"` is missing, and the cast fails for a non-string value.
            // Either exception is caught in `handleMsg` and no toast is shown.
            String text = (String) params.get("text");
            ToastManager.getInstance().show(text);
        }
    }

    /**
     * The confirmation toast is shown before the copy. Without a `"content"` key nothing happens.
     */
    private void copyToClipboard(JSONObject params) {
        if (params.has("content")) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getResource("string", "game_record_clipboard"));
            ClipboardUtils.copyText(this.contextRef.get(), "copyToClipboard", params.optString("content"));
        }
    }

    /**
     * Wraps the params in a callback envelope keyed by `__msg_type`, `__callback_id` and
     * `__params`; `__params` is omitted when params is null.
     */
    private void sendCallback(String callbackId, JSONObject params) {
        try {
            JSONObject message = new JSONObject();
            message.put("__msg_type", "callback");
            message.put("__callback_id", callbackId);
            if (params != null) {
                message.put("__params", params);
            }
            dispatchToJs(message);
        } catch (Exception unused) {
        }
    }

    /**
     * Writes reply data into the message's own params object and returns true only when something
     * was filled. `getAnnounceID` needs a live `AnnouncementFragment` with non-null announce info.
     * If params is null, `put` throws and the exception reaches `handleMsg`.
     */
    private boolean fillParams(JsMessage jsMessage, JSONObject params) throws Exception {
        String func = jsMessage.func;
        if ("getAnnounceID".equals(func)) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && (this.fragmentRef.get() instanceof AnnouncementFragment)) {
                AnnounceInfo announceInfo = ((AnnouncementFragment) this.fragmentRef.get()).getAnnounceInfo();
                if (announceInfo != null) {
                    params.put("announce_id", announceInfo.announceId);
                    return true;
                }
                return false;
            }
            return false;
        } else if ("appInfo".equals(func)) {
            return putAppInfo(params);
        } else {
            return false;
        }
    }

    /**
     * Always returns true unless a call throws. The same device id is written under both
     * `deviceId` and `bd_did`.
     */
    private boolean putAppInfo(JSONObject params) throws Exception {
        AppInfo appInfo = this.appData.getAppInfo();
        params.put("appName", appInfo.getAppName());
        params.put("appVersion", appInfo.getAppVersion());
        params.put("sdk_version", GameSdk.getInstance().getSdkVersion());
        params.put("sdk_version_name", "1.6.8.1");
        params.put("sdk_type", "lg_sdk");
        params.put("deviceId", DeviceInfo.getDeviceId());
        params.put("bd_did", DeviceInfo.getDeviceId());
        params.put("clientkey_douyin", GameSdk.getInstance().getDouyinClientKey());
        Log.e(TAG, "getAppInfo: " + params.toString());
        return true;
    }

    /**
     * Flag 2 is `Base64.NO_WRAP`, and bytes are decoded with the platform default charset. An
     * entry without `__msg_type` makes `getString` throw, which stops the loop; entries before it
     * have already been queued.
     */
    private void parseMsgQueue(String encoded) {
        try {
            String json = new String(Base64.decode(encoded, 2));
            if (Logger.isDebug()) {
                Logger.debug(TAG, json);
            }
            JSONArray messages = new JSONArray(json);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.getJSONObject(i);
                JsMessage jsMessage = new JsMessage();
                jsMessage.type = item.getString("__msg_type");
                // A missing callback id becomes null, so `processJsMsg` treats the message as
                // having no callback.
                jsMessage.callbackId = item.optString("__callback_id", null);
                jsMessage.func = item.optString("func");
                jsMessage.params = item.optJSONObject("params");
                // Entries with an empty type or function name are dropped silently.
                if (!StringUtils.isEmpty(jsMessage.type) && !StringUtils.isEmpty(jsMessage.func)) {
                    Message message = this.handler.obtainMessage(11);
                    message.obj = jsMessage;
                    this.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            // Only in debug mode does the warning include the raw encoded payload.
            if (Logger.isDebug()) {
                Logger.warn(TAG, "failed to parse jsbridge msg queue " + encoded);
                return;
            }
            Logger.warn(TAG, "failed to parse jsbridge msg queue");
        }
    }

    /**
     * One decoded bridge message, created in `parseMsgQueue` and consumed on the main thread by
     * `processJsMsg`.
     */
    protected static class JsMessage {
        String callbackId;
        String func;
        public JSONObject params;
        public String type;

        protected JsMessage() {
        }
    }
}
