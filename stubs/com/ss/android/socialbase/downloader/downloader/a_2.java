/* Stand-in for the ad download library (outside code): the downloader's own settings, with a listener told of each
 * download's state. */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class a_2 {
    public Listener listener;

    public a_2(Context context) {
    }

    public a_2 a(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void a(DownloadInfo info);
    }
}
