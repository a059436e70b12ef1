/*
 * Reports blackword checks as one event name, sending either the request text or a pass/fail
 * result as a single-entry map.
 */
package com.ss.union.sdk.event;

import com.ss.union.login.sdk.support.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BlackWordLogger {

    public static void logRequest(String request) {
        Map<String, String> params = new HashMap<>();
        params.put("blackword_request", request);
        EventLogger.logEventMap("ohayoo_sdk_blackword", params);
    }

    public static void logResult(int result) {
        Map<String, String> params = new HashMap<>();
        // Only 1 counts as pass; any other value, including 0 or negative, is logged as fail.
        params.put("blackword_result", result == 1 ? "blackword_pass" : "blackword_fail");

        EventLogger.logEventMap("ohayoo_sdk_blackword", params);
    }
}
