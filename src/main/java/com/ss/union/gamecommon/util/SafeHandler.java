package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands each message to a weakly held callback, so it keeps no screen alive.
 */
public class SafeHandler extends Handler {

    public interface Callback {
        void handleMsg(Message message);
    }

    private final WeakReference<Callback> callbackRef;

    public SafeHandler(Callback callback) {
        this(Looper.getMainLooper(), callback);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.handleMsg(msg);
        }
    }
}
