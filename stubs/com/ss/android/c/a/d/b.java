/* Stand-in for the ad download library (outside code): the controller of a download (type only). */
package com.ss.android.c.a.d;

import com.ss.android.download.api.core.DownloadController;

public interface b extends DownloadController {
}
