/*
 * Keeps one lazily created PromotionDatabase per process and exposes the download-event rows on
 * it. getInstance builds it under the class lock on the first call, so later calls with any
 * context return that same object. create is a package-level alias for getInstance.
 */
package com.ss.union.sdk.common.applog;

import android.content.Context;

import com.ss.union.gamecommon.db.PromotionDatabase;
import com.ss.union.sdk.download.GameDownloadManager.DownloadEvent;

/**
 * The one open connection to the SDK's log database.
 */
public class AppLogConfigProvider extends PromotionDatabase {
    private static AppLogConfigProvider instance;

    private AppLogConfigProvider(Context context) {
        super(context);
    }

    public static synchronized AppLogConfigProvider getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton never holds the caller's
            // Activity.
            instance = new AppLogConfigProvider(context.getApplicationContext());
        }
        return instance;
    }

    static AppLogConfigProvider create(Context context) {
        return getInstance(context);
    }

    // A download's event row, keyed by its view token
    public void saveEvent(DownloadEvent event) {
        insertDownloadEvent(event);
    }

    public DownloadEvent getEvent(long viewToken) {
        return queryDownloadEvent(viewToken);
    }
}
