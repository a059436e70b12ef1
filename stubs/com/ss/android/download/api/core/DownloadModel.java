/* Stand-in for the ad download library (outside code): a download model (type only). */
package com.ss.android.download.api.core;

public interface DownloadModel {
}
