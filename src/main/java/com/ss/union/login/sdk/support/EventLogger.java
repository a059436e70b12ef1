/*
 * Builds JSON payloads for analytics and debug events and hands them to EventReporter. Every
 * logEvent overload funnels into the eight-argument form, filling the missing value, code,
 * duration, log id and extra parameters with null or zero, which are then left out of the JSON.
 * logEventMap nests a string map as a serialized object, and the debug helpers send only while the
 * SDK reports debug mode, wrapping a single event in a one-element batch. The class also holds a
 * set of ad event names and a nested table of message keys for negative codes.
 */
package com.ss.union.login.sdk.support;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.sdk.common.applog.EventReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    public static void logEvent(String tag, String scene, String eventType) {
        logEvent(tag, scene, eventType, null);
    }

    public static void logEvent(String tag, String scene, String eventType, String eventValue) {
        logEvent(tag, scene, eventType, eventValue, 0);
    }

    public static void logEvent(String tag, String scene, String eventType, String eventValue, int code) {
        logEvent(tag, scene, eventType, eventValue, code, 0L);
    }

    public static void logEvent(String tag, String scene, String eventType, int code) {
        logEvent(tag, scene, eventType, null, code, 0L);
    }

    public static void logEvent(String tag, String scene, String eventType, String eventValue, int code, long duration) {
        logEvent(tag, scene, eventType, eventValue, code, duration, null);
    }

    public static void logEvent(String tag, String scene, String eventType, int code, long duration) {
        logEvent(tag, scene, eventType, null, code, duration, null);
    }

    public static void logEvent(String tag, String scene, String eventType, String eventValue, int code, String logId) {
        logEvent(tag, scene, eventType, eventValue, code, 0L, logId, null);
    }

    public static void logEvent(String tag, String scene, String eventType, String eventValue, int code, long duration, String logId) {
        logEvent(tag, scene, eventType, eventValue, code, duration, logId, null);
    }

    public static void logEvent(String tag, String scene, String eventType, int code, long duration, Map<String, Object> extraParams) {
        logEvent(tag, scene, eventType, null, code, duration, null, extraParams);
    }

    /**
     * An empty scene drops the event entirely; every other field is written only when set, so a
     * code of 0 or an empty string never appears.
     */
    public static void logEvent(String tag, String scene, String eventType, String eventValue, int code, long duration, String logId, Map<String, Object> extraParams) {
        if (TextUtils.isEmpty(scene)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventType)) {
                json.put("event_type_value", eventType);
            }
            if (code != 0) {
                json.put("error_code", code);
            }
            if (!TextUtils.isEmpty(logId)) {
                json.put("logid", logId);
            }
            if (!TextUtils.isEmpty(eventValue)) {
                json.put("event_value", eventValue);
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                Set<String> keys = extraParams.keySet();
                for (String key : keys) {
                    Object value = extraParams.get(key);
                    if (!TextUtils.isEmpty(key) && value != null) {
                        // Extra parameters are put after the fixed keys and overwrite them: an
                        // extra "error_code" of 5 replaces a code argument of 3.
                        json.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The duration goes to the reporter as its own argument rather than into the JSON.
        EventReporter.onUmengEventDuration(tag, scene, duration, json);
    }

    /**
     * Needs a non-empty event type and a non-null map; entries with an empty key or value are
     * dropped.
     */
    public static void logEventMap(String eventType, Map<String, String> valueMap) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        if (valueMap == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type_value", eventType);

            JSONObject inner = new JSONObject();

            Set<String> keys = valueMap.keySet();
            for (String key : keys) {
                String value = valueMap.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    inner.put(key, value);
                }
            }
            // The map is stored as a string, so {"a":"1"} becomes the text {"a":"1"} under
            // "event_value" rather than a nested object.
            jsonObject.put("event_value", inner.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calls the reporter directly with a fixed tag, empty scene and zero duration, so the
        // empty-scene check in logEvent does not apply here.
        EventReporter.onUmengEventDuration("Light_GAME", "", 0, jsonObject);
    }


    /**
     * Every debug path ends here, so the debug-mode gate holds even for callers of sendDebugEvent
     * or of a prebuilt batch.
     */
    public static void sendDebugBatch(JSONArray array) {
        if (!GameSdk.getInstance().isDebugMode()) {
            return;
        }
        EventReporter.sendBatch(array);
    }

    public static void logDebugEvent(String category, String subCategory, Map<String, Object> params) {
        if (!GameSdk.getInstance().isDebugMode()) {
            return;
        }
        JSONObject data = buildDebugEvent(category, subCategory, params);
        sendDebugEvent(data);
    }

    public static void sendDebugEvent(JSONObject debugEvent) {
        if (debugEvent == null) return;
        JSONArray array = new JSONArray();
        array.put(debugEvent);
        sendDebugBatch(array);
    }

    /**
     * Not gated by debug mode. For category "ad", sub-category "click_start" and params {code_id:
     * "x"} the result is
     * {"category":"ad","sub_category":"click_start","params":{"code_id":"x"},"tag":"GAME_DEBUG","event_time":now}.
     */
    public static JSONObject buildDebugEvent(String category, String subCategory, Map<String, Object> params) {
        JSONObject rootJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(category)) {
                rootJson.put("category", category);
            }
            if (!TextUtils.isEmpty(subCategory)) {
                rootJson.put("sub_category", subCategory);
            }
            JSONObject jsonParams = new JSONObject();
            if (params != null && !params.isEmpty()) {
                Set<String> keyset = params.keySet();
                for (String key : keyset) {
                    Object value = params.get(key);
                    if (!TextUtils.isEmpty(key) && value != null) {
                        jsonParams.put(key, value);
                    }
                }
            }
            // The "params" key appears only when at least one entry had a non-empty key and
            // non-null value.
            if (jsonParams.length() > 0) {
                rootJson.put("params", jsonParams);
            }
            rootJson.put("tag", "GAME_DEBUG");
            rootJson.put("event_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootJson;
    }

    /**
     * Public set of eleven names, filled once when the class loads and not read in this class.
     */
    public static final Set<String> adEventNames = new HashSet<>();

    static {
        adEventNames.add("click_start");
        adEventNames.add("click_pause");
        adEventNames.add("click_continue");
        adEventNames.add("click_install");
        adEventNames.add("click_open");
        adEventNames.add("download_finish");
        adEventNames.add("download_failed");
        adEventNames.add("install_finish");
        adEventNames.add("install_window_show");
        adEventNames.add("click_item");
        adEventNames.add("click_delete");
    }

    /**
     * Checks debug mode before building the map so nothing is allocated when logging is off; the
     * type becomes the sub-category under category "ad".
     */
    public static void logAdEvent(String type, String codeId, String adType, int status) {
        if (!GameSdk.getInstance().isDebugMode()) {
            return;
        }
        HashMap<String,Object> params = new HashMap<>(3);
        if (!TextUtils.isEmpty(codeId)) {
            params.put("code_id", codeId);
        }
        if (!TextUtils.isEmpty(adType)) {
            params.put("ad_type",adType);
        }
        // A negative status leaves "status" out, while 0 is kept.
        if (status >= 0) {
            params.put("status", status);
        }
        logDebugEvent("ad", type, params);
    }


    public static class DouyinErrorCodes {

        /**
         * Maps negative codes to message keys, filled once when the nested class loads.
         */
        public static SparseArray<String> errorMessages = new SparseArray<>();

        static {
            errorMessages.put(-1, "douyin_common_error");
            errorMessages.put(-2, "douyin_user_cancel_error");
            errorMessages.put(-3, "douyin_send_fail");
            errorMessages.put(-4, "douyin_auth_denied");
            errorMessages.put(-5, "douyin_unsupported");
            errorMessages.put(-1001, "douyin_app_un_installed");
            errorMessages.put(-1002, "douyin_app_un_sup");
        }

    }
}
