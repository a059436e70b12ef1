/*
 * Fetches a replacement app id from the server on a background thread. startUpdate starts a new
 * thread, and run passes LoginUrls.initParam and the current id to handleAppIdUpdate. That method
 * sends a GET through HttpManager.getText carrying the old id, a random uuid and a timestamp, then
 * decrypts the "data" field of a "success" response. When dy_appID, ad_appID and ap_appID are all
 * non-empty, it stores the still-encrypted data in preferences. Events are reported before the
 * request, after a successful response, and with the uuid when an exception occurs.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.common.applog.EventReporter;
import com.ss.union.sdk.debug.DebugLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdUpdateThread extends Thread {
    private final String appId;

    /**
     * Package-private, so outside callers go through startUpdate; the fixed name identifies this
     * thread in the start and end logs of run.
     */
    AppIdUpdateThread(String appId) {
        super("UpdateAppIdThread");
        this.appId = appId;
    }

    /**
     * Each call creates and starts its own thread, so two calls send two independent requests and
     * may both write the stored id.
     */
    public static void startUpdate(String appId) {
        new AppIdUpdateThread(appId).start();
    }

    @Override
    public void run() {
        DebugLog.logInfo("LightGameLog", "UpdateAppIdThread run() start current Thread " + Thread.currentThread().getName());
        handleAppIdUpdate(LoginUrls.initParam, appId);
        DebugLog.logInfo("LightGameLog", "UpdateAppIdThread run() end  current Thread " + Thread.currentThread().getName());
    }

    private void handleAppIdUpdate(String url, String oldAppID) {
        DebugLog.logInfo("LightGameLog", "handleAppIDUpdate()");
        // The same uuid goes into the request and into the error report, so a failed request can
        // be matched to its report.
        String uuid = UUID.randomUUID().toString();
        reportEvent("request_appid", oldAppID);

        UrlBuilder urlBuilder = new UrlBuilder(url);
        urlBuilder.put("old", oldAppID);
        urlBuilder.put("uuid", uuid);
        urlBuilder.put("timestamp", "" + System.currentTimeMillis());

        try {
            String response = HttpManager.getInstance().getText(urlBuilder.build(), null);
            DebugLog.logInfo("LightGameLog", "handleAppIDUpdate() response:" + response);
            // An empty body ends the update silently, with no success or error event.
            if (StringUtils.isEmpty(response)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            // Any other message skips both storage and the success events without reporting
            // anything.
            if ("success".equals(jsonObject.optString("message"))) {
                String encryptData = jsonObject.optString("data");
                String decryptStr = CryptoUtils.decrypt(encryptData);
                DebugLog.logInfo("LightGameLog", "handleAppIDUpdate() decrypt:" + decryptStr);
                JSONObject object = new JSONObject(decryptStr);
                String dyAppId = object.optString("dy_appID");
                String adAppId = object.optString("ad_appID");
                String apAppId = object.optString("ap_appID");
                // All three ids must be present, but the encrypted "data" string is what gets
                // saved, so readers of "appID" must decrypt it again.
                if (!StringUtils.isEmpty(dyAppId) && !StringUtils.isEmpty(adAppId) && !StringUtils.isEmpty(apAppId)) {
                    SharedPreferences sharedPreferences = GameSdk.getInstance().getContext().getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit().putString("appID", encryptData);
                    editor.apply();
                }
                // Sent after any "success" response, even when an id was empty and nothing was
                // stored.
                reportEvent("get_appid", encryptData);
                EventLogger.logDebugEvent("init", "get_appid", null);
            }
        } catch (Exception e) {
            // Network errors, JSON parsing of the response or of the decrypted text, and
            // decryption failures all end here and are reported as request_appid_error.
            DebugLog.logInfo("LightGameLog", "exception:" + Log.getStackTraceString(e));
            JSONObject object = new JSONObject();
            try {
                object.put("event_type_value", uuid);
                object.put("error_mgs", Log.getStackTraceString(e));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            EventReporter.onUmengEvent("Light_GAME", "request_appid_error", object);
        }
    }

    /**
     * Wraps the value under "event_type_value"; if the put fails, the event is still sent with an
     * empty object.
     */
    private void reportEvent(String event, String log) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type_value", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.onUmengEvent("Light_GAME", event, jsonObject);
    }


}
