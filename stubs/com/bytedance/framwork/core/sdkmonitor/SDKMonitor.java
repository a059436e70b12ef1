/*
 * Stand-in for the monitoring SDK's per-app monitor (an outside SDK that can't be had here). It keeps the
 * events it is given in a buffer; flushReport moves them to the reported list, which stands for what the
 * real SDK sends to its report URLs.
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

    final String aid;
    final List<String> configUrls = new ArrayList<>();
    final List<String> reportUrls = new ArrayList<>();
    JSONObject header;
    IGetExtendParams params;
    private final List<JSONObject> buffer = new ArrayList<>();
    public final List<JSONObject> reported = new ArrayList<>();

    SDKMonitor(String aid) {
        this.aid = aid;
    }

    public synchronized void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        try {
            buffer.add(entry("service_monitor", serviceName).putOpt("category", category).putOpt("metric", metric).putOpt("extra", extra));
        } catch (JSONException ignored) {
        }
    }

    public synchronized void monitorApiError(long startTime, long duration, String url, String ip, String traceCode, int status, JSONObject extra) {
        buffer.add(api("api_error", startTime, duration, url, ip, traceCode, status));
    }

    public synchronized void monitorSLA(long startTime, long duration, String url, String ip, String traceCode, int status, JSONObject extra) {
        buffer.add(api("api_all", startTime, duration, url, ip, traceCode, status));
    }

    public synchronized void flushBuffer() {
    }

    /** Sends the buffered entries, each with the host's common params. */
    public synchronized void flushReport() {
        for (JSONObject entry : buffer) {
            try {
                if (params != null) {
                    entry.put("common", new JSONObject(params.getCommonParams()));
                }
            } catch (JSONException ignored) {
            }
            reported.add(entry);
        }
        buffer.clear();
    }

    private JSONObject api(String type, long startTime, long duration, String url, String ip, String traceCode, int status) {
        try {
            return entry(type, url).put("timestamp", startTime).put("duration", duration).put("ip", ip)
                    .put("trace_code", traceCode).put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject entry(String type, String name) {
        try {
            return new JSONObject().put("log_type", type).put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
