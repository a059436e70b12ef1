package com.ss.union.gamecommon.listener;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on unless the previous one came less than 500 ms before (double taps). */
public class ClickListenerWrapper implements View.OnClickListener {

    private static final long INTERVAL = 500;
    private final View.OnClickListener listener;
    private long lastClickTime = -INTERVAL;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
