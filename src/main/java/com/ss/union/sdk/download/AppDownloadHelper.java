package com.ss.union.sdk.download;

import android.app.Activity;

import com.ss.android.download.api.core.DownloadStatusListener;
import com.ss.android.downloadlib.b_2;
import com.ss.union.sdk.base.AppContext;

/**
 * Downloads for the SDK's own screens (the update window): binds a download to its status
 * listener and starts it through GameDownloadManager.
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
        GameDownloadManager.getInstance(activity);
        GameDownloadManager.getInstance().bindDownload(activity, downloadId, url, packageName, appName, savePath, listener);
    }

    /** The activity in front asks for permissions and shows the downloader's dialogs. */
    public void setActive(Activity activity, boolean active) {
        b_2.a(activity).a(activity, active);
    }

    public void startDownload(Activity activity, long downloadId, long gameId, long recId, long noticeId,
                              String position, String packageName) {
        GameDownloadManager.getInstance(activity);
        GameDownloadManager.getInstance().download(activity, downloadId, gameId, recId, noticeId, position, packageName);
    }

    public void unbind(long downloadId) {
        b_2.a(AppContext.getContext()).b((int) downloadId);
    }
}
