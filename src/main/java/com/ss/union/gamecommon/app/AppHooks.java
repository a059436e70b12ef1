package com.ss.union.gamecommon.app;

/**
 * Keeps the SDK manager that the app-level hooks report to.
 */
public class AppHooks {
    private static Callback callback;

    public interface Callback {
    }

    public static void register(Callback cb) {
        callback = cb;
    }
}
