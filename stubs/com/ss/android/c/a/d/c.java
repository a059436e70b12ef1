/* Stand-in for the ad download library (outside code): a download model; a() is its URL. */
package com.ss.android.c.a.d;

import com.ss.android.download.api.core.DownloadModel;

public interface c extends DownloadModel {
    String a();
}
