/*
 * Sends feedback parameters, as given, through a private helper to the event logger under a fixed
 * feedback event name.
 */
package com.ss.union.sdk.event;

import com.ss.union.login.sdk.support.EventLogger;

import java.util.Map;

public class FeedbackLogger {
    public static void logFeedback(Map<String, String> params){
        logEvent(params);
    }

    private static void logEvent(Map<String, String> params) {
        EventLogger.logEventMap("ohayoo_sdk_feedback", params);
    }
}
