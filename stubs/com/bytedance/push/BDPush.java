/*
 * One shared static Service holds the app id, channel and host that init records, and init also
 * starts the push daemon for PushService; a delivery with no listener registered is dropped.
 */
package com.bytedance.push;

import android.app.Application;
import android.content.Context;

import com.bytedance.common.push.utility.Logger;
import com.ss.android.push.daemon.DaemonConfig;
import com.ss.android.push.daemon.strategy.ServiceDaemonStrategy;

/**
 * Stand-in for the push SDK's entry point. init keeps the app's settings and starts the push
 * daemon; the service keeps the listeners the app registers and hands each delivered push to them
 * (deliverClick / deliverArrive stand for the push channel), and keeps the red badge state.
 */
public final class BDPush {
    private static final Service service = new Service();

    private BDPush() {
    }

    public static void initOnApplication(Application app, int aid, String channel, boolean debug, String host) {
        Logger.setDebug(debug);
        service.aid = aid;
        service.channel = channel;
        service.host = host;
        String pushService = PushService.class.getName();
        new ServiceDaemonStrategy().startDaemon(app, new DaemonConfig(
                new DaemonConfig.ServiceConfig(pushService), new DaemonConfig.ServiceConfig(pushService)));
    }

    public static Service getService() {
        return service;
    }

    public static class Service {
        int aid;
        String channel;
        String host;
        private OnPushClickListener clickListener;
        private OnPushArriveListener arriveListener;
        private boolean redBadgeEnabled;
        private int redBadgeNumber;

        public int getAid() {
            return aid;
        }

        public void setOnPushClickListener(OnPushClickListener listener) {
            clickListener = listener;
        }

        public void setOnPushArriveListener(OnPushArriveListener listener) {
            arriveListener = listener;
        }

        public void enableRedBadgeWithDefaultStrategy(Context context, boolean show) {
            redBadgeEnabled = show;
        }

        public void setRedBadgeNumber(Context context, int number) {
            redBadgeNumber = number;
        }

        public boolean isRedBadgeEnabled() {
            return redBadgeEnabled;
        }

        public int getRedBadgeNumber() {
            return redBadgeNumber;
        }

        public void deliverClick(Context context, int type, PushBody body) {
            if (clickListener != null) {
                clickListener.onPushClick(context, type, body);
            }
        }

        public void deliverArrive(Context context, int type, PushBody body) {
            if (arriveListener != null) {
                arriveListener.onPushArrive(context, type, body);
            }
        }
    }
}
