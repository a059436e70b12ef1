/* Stand-in for the ad download library (outside code): a download's controller (type only). */
package com.ss.android.download.api.core;

public interface DownloadController {
}
