/*
 * Keeps a companion service running by starting it and then binding to it with auto-create, so the
 * system recreates the service for as long as the binding holds. startDaemon targets the assistant
 * service and startAlternateDaemon the persistent one, both named by class name in the config.
 * Each start call stores the application context and config, which the shared connection callback
 * checks before it reacts to a disconnect.
 */
package com.ss.android.push.daemon.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bytedance.common.push.utility.Logger;
import com.ss.android.push.daemon.DaemonConfig;
import com.ss.android.push.daemon.DaemonStrategy;

public class ServiceDaemonStrategy implements DaemonStrategy {
    protected static final String TAG = "DaemonStrategy";
    protected Context context;
    protected DaemonConfig config;

    /**
     * One connection object serves both start methods, so a disconnect from either service goes
     * through the same handler.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (Logger.isDebug()) {
                    Logger.d(TAG, "bind service = " + name.getClassName());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Ignores the disconnect when no start method has stored the context and config yet.
            if (context == null || config == null) {
                return;
            }
            try {
                if (Logger.isDebug()) {
                    Logger.d(TAG, "unbind service = " + name.getClassName());
                }
                ServiceDaemonStrategy.this.stop();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    @Override
    public void startDaemon(Context context, DaemonConfig daemonConfig) {
        // The application context is stored instead of the caller's, since the field lives as long
        // as this strategy.
        context = context.getApplicationContext();
        this.context = context;
        config = daemonConfig;
        try {
            // Class.forName throws if the configured name cannot be loaded; the catch swallows it
            // and nothing is started or bound.
            Intent intent = new Intent(context, Class.forName(daemonConfig.assistantConfig.className));
            intent.setAction("start_by_daemon_action");
            // Starting before binding lets the service keep running after the binding ends; the
            // action marks the launch as coming from the daemon.
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void startAlternateDaemon(Context context, DaemonConfig daemonConfig) {
        context = context.getApplicationContext();
        this.context = context;
        config = daemonConfig;
        try {
            // Same sequence as startDaemon, aimed at the persistent service instead.
            Intent intent = new Intent(context, Class.forName(daemonConfig.persistentConfig.className));
            intent.setAction("start_by_daemon_action");
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void stop() {

    }
}
