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

public class JsBridge implements SafeHandler.Callback2 {
    private static final String TAG = "a";
    private static Map<String, Boolean> allowedHosts = new ConcurrentHashMap();
    protected Handler handler;
    private AppData config;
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
        this.config = appData;
        this.contextRef = new WeakReference<>(context);
        this.handler = new SafeHandler(Looper.getMainLooper(), this);
    }

    public void setWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            this.fragmentRef = new WeakReference<>(fragment);
        } else {
            this.fragmentRef = null;
        }
    }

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
    public boolean reportLocalEvent(String str) {
        Logger.debug(TAG, "reportLocalEvent: " + str);
        if (this.config == null) {
            return false;
        }
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        boolean handled = false;
        try {
            Uri parse = Uri.parse(str);
            if (isAllowedUri(parse)) {
                handled = true;
                Message obtainMessage = this.handler.obtainMessage(10);
                obtainMessage.obj = parse;
                this.handler.sendMessage(obtainMessage);
            }
        } catch (Exception unused) {
        }
        return handled;
    }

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

    private void dispatchToJs(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            String str = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + jSONObject.toString() + ")";
            webView.loadUrl(str);
            if (Logger.isDebug()) {
                Logger.verbose(TAG, "js_msg " + str);
            }
        }
    }

    public void checkBridgeSchema(String str) {
        if (str == null) {
            return;
        }
        if (!str.startsWith("bytedance://")) {
            return;
        }
        try {
            if (str.equals("bytedance://dispatch_message/")) {
                WebView webView = getWebView();
                if (webView != null) {
                    Log.e(TAG, "checkBridgeSchema: " + str);
                    webView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue();void(0);");
                }
            } else if (str.startsWith("bytedance://private/setresult/")) {
                // 38 is '&', which separates the scene name from the Base64 payload
                int indexOf = str.indexOf(38, "bytedance://private/setresult/".length());
                if (indexOf > 0) {
                    String substring = str.substring(30, indexOf);
                    String substring2 = str.substring(indexOf + 1);
                    if (substring.equals("SCENE_FETCHQUEUE") && substring2.length() > 0) {
                        parseMsgQueue(substring2);
                    }
                }
            }
        } catch (Exception unused) {
        }
    }

    private void processJsMsg(JsMessage jsMessage) throws Exception {
        Log.e(TAG, "processJsMsg: " + jsMessage.func);
        JSONObject jSONObject = jsMessage.params;
        if (!"call".equals(jsMessage.type)) {
            return;
        }
        boolean filled = fillParams(jsMessage, jSONObject);
        if (StringUtils.isEmpty(jsMessage.callbackId)) {
            return;
        }
        if (filled) {
            sendCallback(jsMessage.callbackId, jSONObject);
        }
        if ("log_event".equals(jsMessage.func)) {
            String optString = jSONObject.optString("label");
            String str = "";
            try {
                str = jSONObject.optString("event_type_value");
            } catch (Exception unused) {
            }
            EventLogger.logEvent("Light_GAME", "Light_GAME", optString, str);
        } else if ("copyToClipboard".equals(jsMessage.func)) {
            copyToClipboard(jsMessage.params);
        } else if ("download_app".equals(jsMessage.func)) {
            String optString2 = jsMessage.params.optString("app_name");
            AppVersionUtils.downloadOrView(jsMessage.params.optString("download_url"), optString2, this.contextRef.get(), true);
        } else if ("toast".equals(jsMessage.func)) {
            String str2 = (String) jSONObject.get("text");
            ToastManager.getInstance().show(str2);
        }
    }

    private void copyToClipboard(JSONObject jSONObject) {
        if (jSONObject.has("content")) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getResource("string", "game_record_clipboard"));
            ClipboardUtils.copyText(this.contextRef.get(), "copyToClipboard", jSONObject.optString("content"));
        }
    }

    private void sendCallback(String str, JSONObject jSONObject) {
        try {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("__msg_type", "callback");
            jSONObject2.put("__callback_id", str);
            if (jSONObject != null) {
                jSONObject2.put("__params", jSONObject);
            }
            dispatchToJs(jSONObject2);
        } catch (Exception unused) {
        }
    }

    private boolean fillParams(JsMessage jsMessage, JSONObject jSONObject) throws Exception {
        String str = jsMessage.func;
        JSONObject jSONObject2 = jsMessage.params;
        boolean z = false;
        if ("getAnnounceID".equals(str)) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && (this.fragmentRef.get() instanceof AnnouncementFragment)) {
                AnnounceInfo announceInfo = ((AnnouncementFragment) this.fragmentRef.get()).getAnnounceInfo();
                if (announceInfo != null) {
                    jSONObject.put("announce_id", announceInfo.announceId);
                    return true;
                }
                return false;
            }
            return false;
        } else if ("appInfo".equals(str)) {
            return putAppInfo(jSONObject);
        } else {
            return z;
        }
    }

    private boolean putAppInfo(JSONObject jSONObject) throws Exception {
        AppInfo appContext = this.config.getAppInfo();
        jSONObject.put("appName", appContext.getAppName());
        jSONObject.put("appVersion", appContext.getAppVersion());
        jSONObject.put("sdk_version", GameSdk.getInstance().getSdkVersion());
        jSONObject.put("sdk_version_name", "1.6.8.1");
        jSONObject.put("sdk_type", "lg_sdk");
        jSONObject.put("deviceId", DeviceInfo.getDeviceId());
        jSONObject.put("bd_did", DeviceInfo.getDeviceId());
        jSONObject.put("clientkey_douyin", GameSdk.getInstance().getDouyinClientKey());
        Log.e(TAG, "getAppInfo: " + jSONObject.toString());
        return true;
    }

    private void parseMsgQueue(String str) {
        try {
            String str2 = new String(Base64.decode(str, 2));
            if (Logger.isDebug()) {
                Logger.debug(TAG, str2);
            }
            JSONArray jSONArray = new JSONArray(str2);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                JsMessage jsMessage = new JsMessage();
                jsMessage.type = jSONObject.getString("__msg_type");
                jsMessage.callbackId = jSONObject.optString("__callback_id", null);
                jsMessage.func = jSONObject.optString("func");
                jsMessage.params = jSONObject.optJSONObject("params");
                if (!StringUtils.isEmpty(jsMessage.type) && !StringUtils.isEmpty(jsMessage.func)) {
                    Message obtainMessage = this.handler.obtainMessage(11);
                    obtainMessage.obj = jsMessage;
                    this.handler.sendMessage(obtainMessage);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.warn(TAG, "failed to parse jsbridge msg queue " + str);
                return;
            }
            Logger.warn(TAG, "failed to parse jsbridge msg queue");
        }
    }

    protected static class JsMessage {
        String callbackId;
        String func;
        public JSONObject params;
        public String type;

        protected JsMessage() {
        }
    }
}
