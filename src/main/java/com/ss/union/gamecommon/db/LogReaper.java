/*
 * Background thread that takes log events from a blocking queue one at a time and uploads them as
 * JSON. A shared header JSONObject, changed by the synchronized setters from other threads, goes
 * with every upload. Each body is serialized while holding the same lock, so a header change
 * cannot land halfway through. Flush events post the stored events from the PromotionDatabase as
 * one batch, send events post a single event, and OAID events only update the header. The loop
 * ends only after shutdown sets the stop flag and interrupts the thread.
 */
package com.ss.union.gamecommon.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.common.applog.AppLogConfigProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogReaper extends Thread {

    private final Context context;

    private final JSONObject header;

    private final BlockingQueue<LogEvents.LogEvent> eventQueue;

    /**
     * Volatile, so that run sees the flag set by shutdown on another thread.
     */
    private volatile boolean stopRequested = false;

    private final boolean debug = false;

    LogReaper(Context context, JSONObject header, BlockingQueue<LogEvents.LogEvent> eventQueue) {
        super("LogReaper");
        this.context = context;
        this.header = header;
        this.eventQueue = eventQueue;
    }

    private String getLogUrl(){
        return LoginUrls.logBase;
    }

    private PromotionDatabase getCollector(Context context){
        return AppLogConfigProvider.getInstance(context);
    }

    /**
     * Synchronized on this reaper, the same lock the upload methods hold while they turn the
     * header into a string.
     */
    synchronized void setDeviceIds(String deviceId, String installId) {
        try {
            header.put("bd_did", deviceId);
            header.put("install_id", installId);
        } catch (Exception e) {
            if (debug)
                Logger.warn("LGAppLog", "updateDeviceIDAndInstallID exception: " + e);
        }
    }

    synchronized void addHeaderInfo(Map<String, Object> headerInfo) {
        try {
            if (headerInfo != null && !headerInfo.isEmpty()) {
                for (Map.Entry<String, Object> entry : headerInfo.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with an empty or null key or a null value are skipped; a key already
                    // in the header is overwritten.
                    if (!TextUtils.isEmpty(key) && value != null) {
                        header.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
        }
    }

    synchronized void setOaid(String oaId) {
        try {
            header.put("oaid", oaId);
        } catch (Exception e) {
            Logger.warn("LGAppLog", "updateOaid exception: " + e);
        }
    }

    private void dispatchQueueItem(LogEvents.LogEvent item) {
        if (item == null) return;

        // Only a flush with immediate == false drains stored events here. An immediate flush
        // does nothing.
        if (item instanceof LogEvents.FlushEvent) {
            LogEvents.FlushEvent flushEvent = (LogEvents.FlushEvent) item;
            // An immediate flush does nothing here, and unknown event types are dropped without
            // any notice.
            if (!flushEvent.immediate) {
                flushEvents();
            }
        } else if (item instanceof LogEvents.OaidEvent) {
            LogEvents.OaidEvent sendEvent = (LogEvents.OaidEvent) item;
            setOaid(sendEvent.oaid);
        } else if (item instanceof LogEvents.SendEvent) {
            sendSingleEvent((LogEvents.SendEvent) item);
        }
    }

    private void sendSingleEvent(LogEvents.SendEvent sendEvent) {
        if (sendEvent == null) return;
        // With no network the event is dropped; it is not put back on the queue.
        if (!NetworkUtils.isNetworkAvailable(context)) return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("header", header);
            jsonObject.put("event", sendEvent.event);
            String requestBody;
            synchronized (this) {
                requestBody = jsonObject.toString();
            }

            // At most two posts: a success or a false response stops the loop, an IOException
            // tries once more, and any other throwable is logged and stops it.
            int tryCount = 2;
            // only an IOException leads to another attempt
            for (int i = 0; i < tryCount; i++) {
                boolean retry;
                try {
                    // Single events go to LoginUrls.debugLog, while batches go to getLogUrl.
                    if (postLogBody(LoginUrls.debugLog, requestBody)) {
                        break;
                    }
                    retry = false;
                } catch (IOException tie) {
                    retry = true;
                } catch (Throwable e) {
                    Log.e("LGAppLog", "send event exception: " + e);
                    break;
                }
                if (!retry) {
                    break;
                }
            }

        } catch (Exception e) {
            Logger.warn("LGAppLog", "send event exception: " + e);
        }
    }

    private void flushEvents() {
        // Checked before drainEventsJson is called, so no events are pulled while offline.
        if (!NetworkUtils.isNetworkAvailable(context)) return;

        try {
            PromotionDatabase collector = getCollector(context);
            JSONObject rootJson = new JSONObject();
            rootJson.put("magic_tag", "ss_app_log");
            rootJson.put("header", header);

            JSONArray eventJsonArray = collector.drainEventsJson();
            // An empty batch posts nothing at all, not even the header.
            if (eventJsonArray.length() <= 0) {
                return;
            }
            rootJson.put("event", eventJsonArray);
            String requestBody;
            synchronized (this) {
                requestBody = rootJson.toString();
            }
            if (debug){
                Log.e("LGAppLog", "sendEvent: log ---" + requestBody);
            }

            int tryCount = 2;
            // only an IOException leads to another attempt
            for (int i = 0; i < tryCount; i++) {
                boolean retry;
                try {
                    boolean result = postLogBody(getLogUrl(), requestBody);
                    if (debug)
                        Log.e("LGAppLog", "sendEvent:  the result of event for send is " + result);
                    if (result) {
                        break;
                    }
                    retry = false;
                } catch (IOException tie) {
                    retry = true;
                } catch (Throwable e) {
                    Log.e("LGAppLog", "send event exception: " + e);
                    break;
                }
                if (!retry) {
                    break;
                }
            }

        } catch (Exception e) {
            Logger.warn("LGAppLog", "send event exception: " + e);
        }
    }

    private boolean postLogBody(String url, String logBody) throws Throwable {
        // The body is encoded as UTF-8 and sent gzip-compressed with a JSON content type.
        byte[] data = logBody.getBytes("UTF-8");
        String resp = NetworkUtils.postBytes(url, data, NetworkUtils.CompressionType.GZIP, "application/json; charset=utf-8");
        // A null or empty response counts as failure and, since it is not an IOException, it is
        // not retried.
        if (resp == null || resp.length() == 0) return false;
        if (debug)
            Logger.debug("LGAppLog", "app_log response: " + resp);

        // A response that is not valid JSON throws JSONException, which is not an IOException, so
        // the caller logs it and stops without a retry.
        JSONObject rootObject = new JSONObject(resp);
        // Success needs both magic_tag "ss_app_log" and message "success"; for example, a response
        // with the right tag and message "fail" returns false.
        boolean isAppLog = "ss_app_log".equals(rootObject.optString("magic_tag"));
        if (isAppLog) {
            boolean isSuccess = "success".equals(rootObject.optString("message"));
            if (isSuccess) {
                try {
                    long server_time = rootObject.optLong("server_time");
                    if (server_time > 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("server_time", server_time);
                        jsonObject.put("local_time", System.currentTimeMillis() / 1000);
                    }
                } catch (Exception ignored) {
                }
            }
            return isSuccess;
        } else {
            return false;
        }

    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until an event arrives; an interrupt without stopRequested is swallowed
                // and the loop waits again.
                LogEvents.LogEvent item = eventQueue.take();
                dispatchQueueItem(item);
            } catch (InterruptedException e) {
                // 如果要退出
                if (stopRequested){
                   return;
                }
            }
        }
    }

    public void shutdown() {
        // The flag is set before the interrupt, so when take throws, run already sees the stop
        // request and returns.
        stopRequested = true;
        interrupt();
    }

}
