/* Stand-in for the ad download library (outside code): item click and open-app callbacks. */
package com.ss.android.c.a.c;

import android.content.Context;

public interface b {
    void a(Context context, com.ss.android.c.a.d.c downloadTask, com.ss.android.c.a.d.a_2 adInfo, com.ss.android.c.a.d.b extraInfo);

    void a(Context context, com.ss.android.c.a.d.c downloadTask, com.ss.android.c.a.d.a_2 adInfo, com.ss.android.c.a.d.b extraInfo, String urlPath);
}
