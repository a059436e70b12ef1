/*
 * Runs on its own thread: it sends a HEAD request for the url, carrying the cookie and user agent,
 * and reads Content-Type and Content-Disposition from a 200 reply. It then replaces a generic mime
 * type with one guessed from the url's extension, and derives a file name and destination from the
 * reply. Finally it enqueues the prepared DownloadManager request. Start it with start() so the
 * network call stays off the caller's thread.
 */
package com.ss.union.sdk.article.base.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.Logger;
import okhttp3.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 先请求url的响应头来修正mimeType和文件名，再交给{@link DownloadManager}下载
 */
class DownloadTask extends Thread {
    private Context appContext;
    private DownloadManager.Request request;
    private String url;
    private String cookie;
    private String userAgent;
    private String destDir;

    public DownloadTask(Context applicationContext, DownloadManager.Request request, String url,
                        String cookie, String userAgent, String destDir) {
        // Keeping the application context means the running thread holds no reference to a
        // shorter-lived context such as an Activity.
        appContext = applicationContext.getApplicationContext();
        this.request = request;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.destDir = destDir;
    }

    @TargetApi(9)
    @Override
    public void run() {
        String mimetype = null;
        String contentDisposition = null;
        List<NameValuePair> headers = new ArrayList<>();
        // The Cookie header is sent only for a non-empty cookie, so null and "" behave the same.
        if (cookie != null && cookie.length() > 0) {
            headers.add(new NameValuePair("Cookie", cookie));
        }

        // A failed HEAD is only logged. mimetype stays null and the request is still enqueued,
        // keeping the mime type and destination it came with.
        try {
            Response response = HttpManager.getInstance().head(url, headers, userAgent);
            int code = response.code();
            // Any non-200 reply, such as a redirect or 404, leaves both headers null, the same as
            // a failure.
            if (code == HttpURLConnection.HTTP_OK) {
                mimetype = response.header("Content-Type");
                contentDisposition = response.header("Content-Disposition");
            }
        } catch (Throwable e) {
            Logger.warn("FetchUrlMimeType", "Throwable" + e.getMessage());
        }

        try {
            if (mimetype != null) {
                //根据url的后缀名修正服务器返回的可能有问题的mimetype
                if (mimetype.equalsIgnoreCase("text/plain") || mimetype.equalsIgnoreCase("application/octet-stream")) {
                    String extensionOfUrl = MimeTypeMap.getFileExtensionFromUrl(url);
                    String guessedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOfUrl);
                    if (guessedMimeType != null) {
                        mimetype = guessedMimeType;
                        request.setMimeType(mimetype);
                    }
                }
                // A file name from Content-Disposition wins over the url's last path segment, and
                // the mime type can supply the extension.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

                request.setDestinationUri(DownloadHelper.getDestinationUri(destDir, filename));
            }
            DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Throwable e) {
            e.printStackTrace();
            DownloadHelper.onDownloadFailed(appContext, url);
        }
    }
}
