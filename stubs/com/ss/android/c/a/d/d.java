/* Stand-in for the ad download library (outside code): a download's status listener. */
package com.ss.android.c.a.d;

import com.ss.android.download.api.core.DownloadController;
import com.ss.android.download.api.core.DownloadModel;
import com.ss.android.download.api.info.DownloadShortInfo;

public interface d {
    void onIdle();

    void onDownloadStart(DownloadModel downloadModel, DownloadController downloadController);

    void onDownloadActive(DownloadShortInfo info, int percent);

    void onDownloadPaused(DownloadShortInfo info, int percent);

    void onDownloadFailed(DownloadShortInfo info);

    void onInstalled(DownloadShortInfo info);

    void onDownloadFinished(DownloadShortInfo info);
}
