/*
 * Declares, with no implementation, how a monitor reports API errors and SLA samples (start time,
 * duration, URL, IP, trace code, status), JSON service events, and initialises from a config
 * string.
 */
package app.media;

import org.json.JSONObject;

/**
 * A monitor that reports API errors, SLA samples and events.
 */
public abstract class MonitorBase {

    public abstract void monitorApiError(long startTime, long duration, String url, String ip, String traceCode, int status);

    public abstract void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);

    public abstract void monitorSla(long startTime, long duration, String url, String ip, String traceCode, int status);

    public abstract boolean initMonitor(String config);
}
