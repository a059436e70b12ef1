/* Stand-in for the ad download library (outside code): a download's status listener, under its plain name. */
package com.ss.android.download.api.core;

public interface DownloadStatusListener extends com.ss.android.c.a.d.d {
}
