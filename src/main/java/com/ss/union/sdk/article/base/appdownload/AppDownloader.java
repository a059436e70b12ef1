package com.ss.union.sdk.article.base.appdownload;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.article.base.download.DownloadHelper;

import java.io.File;
import java.util.List;

/**
 * Hands a URL to Android's DownloadManager: builds the request, then a DownloadTask corrects its
 * type and file name from the server's headers and enqueues it.
 */
public class AppDownloader {

    /**
     * @return 0 when the download is under way, -1 when the URL is to be viewed instead (no
     * download asked, or a URL DownloadManager can't fetch)
     */
    public static long startDownload(String url, String mimetype, boolean isDownload, Context context, String userAgent,
                                     List<NameValuePair> headers, boolean showDownloadCompleteNotify) {
        if (!isDownload) {
            return -1;
        }
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            Logger.warn("AppDownloader", "can't download " + url + ": " + e.getMessage());
            return -1;
        }
        String cookie = null;
        if (headers != null) {
            for (NameValuePair header : headers) {
                if ("Cookie".equalsIgnoreCase(header.getName())) {
                    cookie = header.getValue();
                } else {
                    request.addRequestHeader(header.getName(), header.getValue());
                }
            }
        }
        if (userAgent != null) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        if (mimetype != null) {
            request.setMimeType(mimetype);
        }
        request.setNotificationVisibility(showDownloadCompleteNotify
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_VISIBLE);
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String destDir = dir != null ? dir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        request.setDestinationUri(DownloadHelper.getDestinationUri(destDir, URLUtil.guessFileName(url, null, mimetype)));
        DownloadHelper.start(context, request, url, cookie, userAgent, destDir);
        return 0;
    }
}
