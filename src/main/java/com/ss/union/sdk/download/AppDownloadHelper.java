package com.ss.union.sdk.download;

import android.app.Activity;

import com.ss.android.download.api.core.DownloadStatusListener;

/**
 * Downloads for the SDK's own screens (the update window). Issue 12 joins it to the downloader;
 * until then nothing is downloaded.
 */
public class AppDownloadHelper {
    private static AppDownloadHelper instance;

    public static synchronized AppDownloadHelper getInstance() {
        if (instance == null) {
            instance = new AppDownloadHelper();
        }
        return instance;
    }

    public void bind(Activity activity, long downloadId, String url, String packageName, String appName,
                     String savePath, DownloadStatusListener listener) {
    }

    public void setActive(Activity activity, boolean active) {
    }

    public void startDownload(Activity activity, long downloadId, long gameId, long recId, long noticeId,
                              String position, String packageName) {
    }

    public void unbind(long downloadId) {
    }
}
