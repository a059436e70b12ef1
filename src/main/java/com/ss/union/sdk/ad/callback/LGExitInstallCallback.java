package com.ss.union.sdk.ad.callback;

/** Told when the player answered the install dialog shown on exit. */
public interface LGExitInstallCallback {
    void onExitInstall();
}
