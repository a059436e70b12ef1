/*
 * Receives each download state of a native ad's app; the active, paused and failed states report
 * total and current bytes, the finished state only the total, and installed neither.
 */
package com.ss.union.sdk.ad.callback;

/** The state of the app a native ad downloads. */
public interface LGAppDownloadCallback {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
