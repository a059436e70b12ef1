package com.bytedance.sdk.openadsdk.downloadnew.core;

/** Stand-in for the ad network SDK's exit-install listener (outside code). */
public interface ExitInstallListener {
    void onExitInstall();
}
