package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad network SDK's download event logger (outside code): what the host implements. */
public interface TTDownloadEventLogger {
    void onV3Event(com.ss.android.c.a.e.b event);

    void onEvent(com.ss.android.c.a.e.b event);

    boolean shouldFilterOpenSdkLog();
}
