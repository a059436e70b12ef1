/*
 * Writes each shown announcement into the shared log database through AppLogConfigProvider's
 * singleton.
 */
package com.ss.union.sdk.common.helper;

import android.content.Context;

import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.common.applog.AppLogConfigProvider;

/**
 * Remembers when each announcement was shown.
 */
public class AnnounceRecorder {
    private final Context context;

    private AnnounceRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new recorder on every call. It holds nothing but the application context, so
     * separate instances behave alike.
     */
    public static AnnounceRecorder getInstance(Context context) {
        return new AnnounceRecorder(context);
    }

    public void record(AnnounceInfo info) {
        AppLogConfigProvider.getInstance(context).insertAnnounce(info);
    }
}
