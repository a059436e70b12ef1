/* Stand-in for the ad download library (outside code): the state of one download. */
package com.ss.android.socialbase.downloader.model;

import com.ss.android.download.api.info.DownloadShortInfo;

public class DownloadInfo extends DownloadShortInfo {
}
