/*
 * Passes a caller-built map unchanged to the event logger under a fixed code event name.
 */
package com.ss.union.sdk.event;

import com.ss.union.login.sdk.support.EventLogger;

import java.util.Map;

public class CodeLogger {
    public static void logCode(Map<String, String> params) {
        EventLogger.logEventMap("ohayoo_sdk_code", params);
    }
}
