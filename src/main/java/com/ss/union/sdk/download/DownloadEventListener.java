package com.ss.union.sdk.download;

import com.ss.android.socialbase.downloader.downloader.a_2;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.union.sdk.debug.DebugLog;

/**
 * Told by the downloader of each download's state; logs it.
 */
public class DownloadEventListener implements a_2.Listener {
    @Override
    public void a(DownloadInfo info) {
        DebugLog.logInfo("LightGameLog", "download " + info.id + " status " + info.status);
    }
}
