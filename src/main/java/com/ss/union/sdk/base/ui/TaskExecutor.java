package com.ss.union.sdk.base.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Runs at once when on the main thread, else posts. */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
