/*
 * Stores one static Context, preferring the application context, and mirrors it into the media
 * module's AppContext singleton; all three getters return that same value, which is null before
 * init.
 */
package com.ss.union.sdk.base;

import android.content.Context;

/**
 * The application Context for the whole SDK, set once at init.
 */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        app.media.AppContext.getInstance().context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }
}
