/*
 * Connects an app to the BDPush SDK and forwards push clicks and arrivals to listeners that the
 * app registers. init reads PushParams and sets the static debug flag that gates logError and
 * logDebug. It then starts the SDK and binds its callbacks, which unpack each PushBody into plain
 * fields for the shared PushDispatcher. App listeners are wrapped so their calls go through
 * TaskExecutor, and the dispatcher holds events that arrive before a listener is set. In the push
 * process init only reports a push_request event, while other processes also start app-log
 * statistics.
 */
package com.ss.union.sdk.push;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.bytedance.push.BDPush;
import com.bytedance.push.PushBody;
import com.ss.union.gamecommon.applog.AppLogHelper;
import com.ss.union.gamecommon.util.IntentUtils;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.push.config.PushParams;
import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;
import com.ss.union.sdk.push.dispatch.PushDispatcher;

import java.util.HashMap;
import java.util.Map;

public class PushManager implements IPushService {
    /**
     * One dispatcher is shared by the SDK callbacks and the listener setters, so a pending event
     * survives until a listener is registered.
     */
    private PushDispatcher dispatcher = new PushDispatcher();
    /**
     * Static so the static log helpers can read it; it stays false until init, so logging before
     * init is silent.
     */
    private static boolean debugEnabled = false;

    private PushManager() {

    }

    public static PushManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        static PushManager instance = new PushManager();
    }

    public static void logError(String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.e("LG_Push", msg);
    }

    public static void logDebug(String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.d("LG_Push", msg);
    }

    public void init(Application app) {
        PushParams pushParams = new PushParams(app);
        debugEnabled = pushParams.debugEnabled;
        // Calls Log.d directly so the debug value is printed even when debug logging is off.
        Log.d("LG_Push", "push Debug value : " + debugEnabled);
        logDebug(pushParams.toString());
        // Without an app id and channel the SDK is not started and no callbacks are bound, so
        // registered listeners never fire.
        if (!pushParams.hasPushParams) {
            logError("no push params error...");
            return;
        }
        initPushSdk(app, pushParams.appId, pushParams.channel, pushParams.debugEnabled);
        // The SDK init above runs in every process; only a non-push process starts statistics, and
        // the push process just reports its name.
        if (!IntentUtils.isPushProcess(app)) {
            AppLogHelper.init(app, pushParams.appId, pushParams.channel, pushParams.enablePlaySession); //初始化统计
        } else {
            String processName = IntentUtils.getCurrentProcessName(app);
            Map<String, String> map = new HashMap<>();
            map.put("push_request", processName);
            EventLogger.logEventMap("ohayoo_sdk_push", map);
        }
    }

    @Override
    public void setOnPushClickListener(OnNotificationClickListener listener) { //设置push消息点击回调监听
        // A null listener is still wrapped, so the dispatcher treats it as set and the wrapper
        // drops each event.
        dispatcher.setClickListener(new ClickListenerWrapper(listener));
    }

    @Override
    public void setOnPushArriveListener(OnPushMessageArriveListener listener) { //设置push消息送达回调监听
        dispatcher.setArriveListener(new ArriveListenerWrapper(listener));
    }

    @Override
    public void enableRedBadgeWithDefaultStrategy(Context context, boolean show) {//管理应用icon的角标
        BDPush.getService().enableRedBadgeWithDefaultStrategy(context, show);
    }

    @Override
    public void setRedBadgeNumber(Context context, int num) {
        BDPush.getService().setRedBadgeNumber(context, num);
    }

    @Override
    public boolean notificationPermissionEnable(Context context) {
        // Reports the app-wide notification setting and does not request any permission.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        return manager.areNotificationsEnabled();
    }

    @Override
    public void startLaunchActivity(Context context) {
        dispatcher.startLaunchActivity(context);
    }

    private void initPushSdk(Application app, String appId, String channel, boolean isDebugger) {
        try {
            // Integer.parseInt throws for a non-numeric app id; the catch then skips
            // bindPushCallbacks, so no events reach the dispatcher.
            BDPush.initOnApplication(app, Integer.parseInt(appId), channel, isDebugger, "https://push-service.example");
            bindPushCallbacks();
            logDebug("init Push Sdk finish...");
        } catch (Exception e) {
            logError("Init Push Sdk Error..." + e.getMessage());
        }
    }

    /**
     * Posts each arrival to TaskExecutor instead of calling the listener directly, so the listener
     * runs when that executor schedules it.
     */
    private static class ArriveListenerWrapper implements OnPushMessageArriveListener {
        private OnPushMessageArriveListener listener;

        public ArriveListenerWrapper(OnPushMessageArriveListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPushArrive(Context context, int type, String title, String text, String imageUrl, String openUrl, long id) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPushArrive(context, type, title, text, imageUrl, openUrl, id);
                    }
                }
            });
        }
    }

    private static class ClickListenerWrapper implements OnNotificationClickListener {
        private OnNotificationClickListener listener;

        public ClickListenerWrapper(OnNotificationClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNotificationClick(Context context, int type, String title, String text, String imageUrl, Uri uri, long id) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNotificationClick(context, type, title, text, imageUrl, uri, id);
                    }
                }
            });
        }
    }

    private void bindPushCallbacks() {
        BDPush.getService().setOnPushClickListener(new com.bytedance.push.OnPushClickListener() {
            @Override
            public void onPushClick(Context context, int type, PushBody pushBody) {
                // An event with a null PushBody is only logged and then dropped.
                logDebug("current process : " + IntentUtils.getCurrentProcessName(context));
                if (pushBody != null) {
                    // A missing open_url becomes an empty Uri rather than null, so click listeners
                    // always receive a Uri object.
                    dispatcher.dispatchClick(context, type
                            , pushBody.title, pushBody.text, pushBody.imageUrl, Uri.parse(pushBody.open_url == null ? "" : pushBody.open_url), pushBody.id);
                }
            }
        });

        BDPush.getService().setOnPushArriveListener(new com.bytedance.push.OnPushArriveListener() {
            @Override
            public void onPushArrive(Context context, int type, PushBody pushBody) {
                logDebug("current process : " + IntentUtils.getCurrentProcessName(context));
                if (pushBody != null) {
                    // Arrivals pass open_url as a raw string, which may be null, unlike clicks,
                    // which parse it into a Uri.
                    dispatcher.dispatchArrive(context, type
                            , pushBody.title, pushBody.text, pushBody.imageUrl, pushBody.open_url, pushBody.id);
                }
            }
        });
    }

}
