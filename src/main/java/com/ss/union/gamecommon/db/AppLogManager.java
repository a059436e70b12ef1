/*
 * The constructor builds the header from the app and device details, keeping only the keys the
 * subclass lists in getCommonKeys. It then takes the database from the subclass's createConfig.
 * Events that arrive before an instance is ready go through saveEvent into one static list. The
 * next recordEvent inserts those events ahead of its own and queues a FlushEvent. The header and
 * queue are handed to the EventSenderThread, and eventThread must be set before putExtras is
 * called. isReady needs both started and a database.
 */
package com.ss.union.gamecommon.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bytedance.applog.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app-log engine: stores each event in the event table and has the sender thread post the
 * stored events with the common header.
 */
public abstract class AppLogManager {
    protected static boolean disabled;
    /**
     * Static, so events saved by saveEvent wait for whichever instance records next. Always
     * accessed under its own lock.
     */
    private static final List<EventRecord> pending = new ArrayList<>();

    protected boolean started;
    protected EventSenderThread eventThread;
    private final Context context;
    private final JSONObject header = new JSONObject();
    /**
     * Unbounded, so offer does not fail for lack of room.
     */
    private final BlockingQueue<LogEvents.LogEvent> queue = new LinkedBlockingQueue<>();
    private final PromotionDatabase database;

    public static class EventRecord {
        public String category;
        public String tag;
        public String label;
        public long value;
        public long extValue;
        public String extJson;
        public long userId;
        public long timestamp;
    }

    /**
     * Inner class: it takes the enclosing instance's context, header and queue, so it can only be
     * made from an AppLogManager.
     */
    protected class EventSenderThread extends LogReaper {
        public EventSenderThread() {
            super(context, header, queue);
        }
    }

    protected AppLogManager(Context context) {
        this.context = context;
        JSONObject params = new JSONObject();
        // Fills every detail first; only the keys from getCommonKeys that are present are copied.
        // For example, keys {"os", "absent"} copy just "os".
        fillCommonParams(params, context);
        for (String key : getCommonKeys()) {
            Object value = params.opt(key);
            if (value != null) {
                try {
                    header.put(key, value);
                } catch (Exception ignored) {
                }
            }
        }
        // Runs in the constructor, before a subclass's own field initialisers, so the subclass's
        // createConfig must not rely on them.
        database = createConfig(context);
    }

    /**
     * On any exception, such as the package not being found, it returns false with the params put
     * so far left in place.
     */
    protected boolean fillCommonParams(JSONObject params, Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            params.put("package", context.getPackageName());
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("app_version", info.versionName);
            params.put("version_code", info.versionCode);
            params.put("display_name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            // Raw offset in whole hours, ignoring daylight saving and truncating. For example,
            // 28800000 ms gives 8, and a +5:30 zone gives 5.
            params.put("timezone", TimeZone.getDefault().getRawOffset() / 3600000);
            params.put("os", "Android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("os_api", Build.VERSION.SDK_INT);
            params.put("device_brand", Build.BRAND);
            params.put("device_model", Build.MODEL);
            params.put("language", Locale.getDefault().getLanguage());
            // Height comes first, so a portrait 1080x2340 screen gives "2340*1080".
            params.put("resolution", metrics.heightPixels + "*" + metrics.widthPixels);
            params.put("display_density", metrics.density);
            params.put("density_dpi", metrics.densityDpi);
            params.put("bd_did", AppLog.getDid());
            params.put("install_id", AppLog.getIid());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected abstract String[] getCommonKeys();

    protected abstract PromotionDatabase createConfig(Context context);

    public void putExtras(Map<String, Object> extras) {
        eventThread.addHeaderInfo(extras);
    }

    public boolean isReady() {
        return started && database != null;
    }

    /**
     * Keeps an event that came before the engine was ready; the next recorded event stores it.
     */
    protected static void saveEvent(String category, String tag, String label, long value, int extValue,
                                    boolean immediate, JSONObject extJson) {
        // The immediate flag is not part of the record, so a saved event only gets the flush that
        // the next recordEvent queues.
        synchronized (pending) {
            pending.add(newRecord(category, tag, label, value, extValue, extJson));
        }
    }

    public void recordEvent(String category, String tag, String label, long value, int extValue,
                            boolean immediate, JSONObject extJson) {
        synchronized (pending) {
            // Saved events are inserted in arrival order and before the new event, keeping the
            // table in event order. They keep their saveEvent timestamps.
            for (EventRecord record : pending) {
                database.insertEvent(record);
            }
            pending.clear();
        }
        database.insertEvent(newRecord(category, tag, label, value, extValue, extJson));
        // The row is stored before the FlushEvent is queued, so the sender thread finds it when it
        // handles the flush.
        queue.offer(new LogEvents.FlushEvent(immediate));
    }

    public void sendEvents(JSONArray events) {
        // Goes straight onto the queue without touching the database.
        queue.offer(new LogEvents.SendEvent(events));
    }

    public static String format(long timestamp) {
        // A new formatter on each call, so no SimpleDateFormat is shared between threads. It uses
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }

    private static EventRecord newRecord(String category, String tag, String label, long value, int extValue,
                                         JSONObject extJson) {
        EventRecord record = new EventRecord();
        record.category = category;
        record.tag = tag;
        record.label = label;
        record.value = value;
        record.extValue = extValue;
        // extJson is kept as its string form; a null stays null. userId is left at 0.
        record.extJson = extJson == null ? null : extJson.toString();
        record.timestamp = System.currentTimeMillis();
        return record;
    }
}
