/* Stand-in for the ad download library (outside code): told of each download that ends, with
 * the failure if it failed; the host may extend it. */
package com.ss.android.downloadlib;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class a_2 {
    public void a(DownloadInfo downloadInfo, BaseException e, int fromCache) {
    }
}
