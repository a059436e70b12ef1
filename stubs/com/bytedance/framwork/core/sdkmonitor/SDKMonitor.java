/*
 * Stand-in for the monitoring SDK's per-app monitor (an outside SDK that can't be had here). What the real
 * SDK would send to its report URLs is kept in the reported list, each entry with the host's common params.
 */
package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKMonitor {

    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    IGetExtendParams params;
    public final List<JSONObject> reported = new ArrayList<>();

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        report("service_monitor", serviceName, "category", category, "metric", metric, "extra", extra);
    }

    public void monitorApiError(long startTime, long duration, String url, String ip, String traceCode, int status, JSONObject extra) {
        report("api_error", url, "timestamp", startTime, "duration", duration, "ip", ip, "trace_code", traceCode, "status", status);
    }

    public void monitorSLA(long startTime, long duration, String url, String ip, String traceCode, int status, JSONObject extra) {
        report("api_all", url, "timestamp", startTime, "duration", duration, "ip", ip, "trace_code", traceCode, "status", status);
    }

    public void flushBuffer() {
    }

    public void flushReport() {
    }

    private synchronized void report(String type, String name, Object... fields) {
        try {
            JSONObject entry = new JSONObject().put("log_type", type).put("name", name);
            for (int i = 0; i < fields.length; i += 2) {
                entry.putOpt((String) fields[i], fields[i + 1]);
            }
            if (params != null) {
                entry.put("common", new JSONObject(params.getCommonParams()));
            }
            reported.add(entry);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
