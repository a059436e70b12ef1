/*
 * Stand-in for the monitoring SDK's entry (an outside SDK that can't be had here): one SDKMonitor per
 * SDK app id; the config and report URLs are not used here.
 */
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {

    private static final Map<String, SDKMonitor> monitors = new HashMap<>();

    public static synchronized SDKMonitor getInstance(String aid) {
        SDKMonitor monitor = monitors.get(aid);
        if (monitor == null) {
            monitor = new SDKMonitor();
            monitors.put(aid, monitor);
        }
        return monitor;
    }

    public static void setConfigUrl(String aid, List<String> urls) {
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
    }

    public static void initMonitor(Context context, String aid, JSONObject header, SDKMonitor.IGetExtendParams params) {
        getInstance(aid).params = params;
    }
}
