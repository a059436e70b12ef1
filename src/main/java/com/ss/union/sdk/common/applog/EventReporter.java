/*
 * Subclass of AppLogManager that adds this SDK's common parameters, key list and config, and
 * routes static event calls to one lazily created instance. The static setters store values that
 * fillCommonParams reads each time it runs, so a value set later is used by later fills.
 * getInstance creates the instance under a lock and starts the sender thread once. recordEvent
 * hands events to that instance when it exists and is ready. Otherwise the event is stored through
 * saveEvent.
 */
package com.ss.union.sdk.common.applog;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.db.AppLogManager;
import com.ss.union.gamecommon.db.PromotionDatabase;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.article.base.AppData;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter extends AppLogManager {

    /**
     * Read at fill time; while unset it is null, and Android's JSONObject.put with a null value
     * leaves the key absent.
     */
    private static String localAppId;

    private static String onlineAppId;

    private static String channel;


    /**
     * Volatile because recordEvent and sendBatch read it without taking the lock.
     */
    private static volatile EventReporter instance;

    public static void setLocalAppId(String localAppId) {
        EventReporter.localAppId = localAppId;
    }

    public static void setChannel(String channel) {
        EventReporter.channel = channel;
    }

    public static void setOnlineAppId(String onlineAppId) {
        EventReporter.onlineAppId = onlineAppId;
    }

    private static AppData appData;

    public static void setAppData(AppData appData) {
        EventReporter.appData = appData;
    }

    public static String getDid() {
        return AppLog.getDid();
    }

    /**
     * Returned by getCommonKeys; fillCommonParams in this class sets only some of these keys, such
     * as local_app_id, channel and online_appid, and the rest are not filled here.
     */
    public static final String[] COMMON_PARAM_KEYS = {
            "local_app_id",
            "udid",
            "openudid",
            "sdk_type",
            "sdk_version",
            "sdk_version_name",
            "package",
            "channel",
            "display_name",
            "app_version",
            "version_code",
            "timezone",
            "access",
            "os",
            "os_version",
            "os_api",
            "device_brand",
            "device_model",
            "language",
            "resolution",
            "display_density",
            "density_dpi",
            "mc",
            "carrier",
            "clientudid",
            "install_id",
            "bd_did",
            "sig_hash",
            "aid",
            "rom",
            "access_token",
            "build_serial",
            "ad_sdk_version",
            "applog_version",
            "dy_version",
            "tt_version",
            "online_appid",
            "open_id",
            "is_adult",
            "account_type",
            "ab_version",
            "oaid"
    };

    private static final Object lock = new Object();

    public static void initialize(Context context) {
        getInstance(context);
    }

    /**
     * Returns null while the inherited disabled flag is set, so callers must handle null. The lock
     * covers only the check and creation step.
     */
    public static EventReporter getInstance(Context context){
        synchronized (lock){
            if (disabled) {
                return null;
            }
            if (instance == null) {
                instance = new EventReporter(context.getApplicationContext());
            }
        }
        // Runs on every call, but the started flag in startWorker makes repeat calls do nothing.
        instance.start();
        if (Logger.isEnabled()) {
            Logger.i("Process", " LGAppLog = " + instance.toString() + " pid = " + android.os.Process.myPid());
        }
        return instance;
    }

    private EventReporter(Context context){
        super(context);
    }

    @Override
    protected boolean fillCommonParams(JSONObject params, Context context) {
        // Any exception while filling, including one from the ad SDK version lookup, returns false
        // and skips the superclass fill.
        try {
            params.put("local_app_id", localAppId);
            params.put("sdk_type", "lg_sdk");
            params.put("sdk_version", 1681);
            params.put("sdk_version_name", "1.6.8.1");
            params.put("channel", channel);
            params.put("ad_sdk_version", TTAdSdk.getAdManager().getSDKVersion());
            params.put("tt_version", "0.0.1.2");
            params.put("applog_version", "5.3.0");
            params.put("dy_version", "0.0.1.3");
            params.put("online_appid", onlineAppId);
        } catch (Exception e) {
            Logger.d("LGAppLog", "init exception: " + e);
            return false;
        }
        return super.fillCommonParams(params, context);
    }

    @Override
    protected String[] getCommonKeys() {
        return COMMON_PARAM_KEYS;
    }

    @Override
    protected PromotionDatabase createConfig(Context context) {
        return AppLogConfigProvider.create(context);
    }



    @Override
    public void putExtras(Map<String, Object> extras) {
        super.putExtras(extras);
    }

    private void start() {
        startWorker();
    }

    private synchronized void startWorker() {
        // A previous thread, if any, is shut down before it is replaced, so only one sender runs
        // per started cycle.
        if (!started) {
            if (eventThread != null) {
                eventThread.shutdown();
            }
            eventThread = new EventSenderThread();
            eventThread.start();
            started = true;
        }
    }

    private static void recordEvent(String source, String tag, String event, long duration,
                                    JSONObject ext) {
        // Events without a source or tag are dropped without being stored.
        if ((StringUtils.isEmpty(source)) || (StringUtils.isEmpty(tag))) {
            return;
        }
        EventReporter reporter = instance;
        // With no instance yet, the event is stored instead of lost.
        if (reporter == null) {
            saveEvent(source, tag, event, duration, 0, false, ext);
            Logger.d("LGAppLog", "null context when onEvent");
            return;
        }

        if (!reporter.isReady()) {
            saveEvent(source, tag, event, duration, 0, false, ext);
            return;
        }

        // Receives the same 0 and false arguments as the saveEvent fallbacks, so both paths record
        // the same data.
        reporter.recordEvent(source, tag, event, duration, 0, false, ext);
    }

    public static void onUmengEvent(String tag, String event, JSONObject ext) {
        // Duration is fixed at 0 for non-timed events.
        recordEvent("umeng", tag, event, 0, ext);
    }

    public static void onUmengEventDuration(String tag, String event, long duration, JSONObject ext) {
        recordEvent("umeng", tag, event, duration, ext);
    }

    /**
     * Unlike recordEvent, a batch sent before the instance exists is discarded, not saved.
     */
    public static void sendBatch(JSONArray array) {
        EventReporter reporter = instance;
        if (reporter != null) {
            reporter.sendEvents(array);
        }
    }
}
