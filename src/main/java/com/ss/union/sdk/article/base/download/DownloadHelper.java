package com.ss.union.sdk.article.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.union.gamecommon.util.Logger;

import java.io.File;

/**
 * Starts a DownloadTask and serves it: where a file goes, and what happens when it can't be
 * downloaded (the URL is opened for viewing instead).
 */
public class DownloadHelper {

    public static void start(Context context, DownloadManager.Request request, String url, String cookie,
                             String userAgent, String destDir) {
        new DownloadTask(context, request, url, cookie, userAgent, destDir).start();
    }

    public static Uri getDestinationUri(String destDir, String filename) {
        return Uri.fromFile(new File(destDir, filename));
    }

    public static void onDownloadFailed(Context context, String url) {
        Logger.warn("DownloadHelper", "download failed, viewing " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
