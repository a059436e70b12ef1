package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network SDK's ad manager (outside code): makes ad loaders and keeps the apps
 * that native ads downloaded and did not install yet, for the exit-install dialog.
 */
public class TTAdManager {
    boolean initialized;
    final List<TTNativeAd> downloadedNotInstalled = new ArrayList<>();

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, this);
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    /** Shows an install dialog for a downloaded app when there is one; either answer ends in onExitInstall. */
    public boolean tryShowInstallDialogWhenExit(Context context, final ExitInstallListener listener) {
        if (downloadedNotInstalled.isEmpty() || !(context instanceof Activity)) {
            return false;
        }
        final TTNativeAd ad = downloadedNotInstalled.get(0);
        new AlertDialog.Builder(context)
                .setTitle(ad.getTitle())
                .setMessage("Install the downloaded app before you exit?")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadedNotInstalled.remove(ad);
                        ad.installed();
                        listener.onExitInstall();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitInstall();
                    }
                })
                .show();
        return true;
    }
}
