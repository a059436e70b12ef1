package com.ss.android.push.daemon;

import android.content.Context;

/**
 * Stand-in for the push daemon's strategy type: keeps the push service alive.
 */
public interface DaemonStrategy {

    void startDaemon(Context context, DaemonConfig config);

    void startAlternateDaemon(Context context, DaemonConfig config);

    void stop();
}
