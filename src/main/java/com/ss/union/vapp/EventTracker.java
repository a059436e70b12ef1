/*
 * Each public method only picks an action string and passes it to track, which builds a new
 * one-entry map on every call and hands it to EventLogger. Nothing is kept between calls, and the
 * five actions differ only in the string they send.
 */
package com.ss.union.vapp;

import com.ss.union.login.sdk.support.EventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The floating ball's events, logged as "ohayoo_sdk_float_ball" with the action in "float_ball_action".
 */
public class EventTracker {

    public static void onBuoyClosed() {
        track("close");
    }

    public static void trackBallClick() {
        track("ball_click");
    }

    public static void trackVolumeExpand() {
        track("ad_volume_expand");
    }

    public static void trackUseVolumeClick() {
        track("ad_volume_use");
    }

    public static void trackVappClick() {
        track("vapp_click");
    }

    private static void track(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("float_ball_action", action);
        EventLogger.logEventMap("ohayoo_sdk_float_ball", params);
    }
}
