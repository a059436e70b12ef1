/*
 * Stand-in for the monitoring SDK's entry (an outside SDK that can't be had here): one SDKMonitor per
 * SDK app id, with the config and report URLs it was given.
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
        getInstance(aid).configUrls.addAll(urls);
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
        getInstance(aid).reportUrls.addAll(urls);
    }

    public static void initMonitor(Context context, String aid, JSONObject header, SDKMonitor.IGetExtendParams params) {
        SDKMonitor monitor = getInstance(aid);
        monitor.header = header;
        monitor.params = params;
    }
}
