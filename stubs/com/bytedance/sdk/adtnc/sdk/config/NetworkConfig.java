package com.bytedance.sdk.adtnc.sdk.config;

import android.content.Context;

/**
 * Stand-in for the outside network-config (TNC) SDK's settings, which the host overrides.
 */
public abstract class NetworkConfig {
    public abstract Context getContext();

    public abstract String[] getHosts();

    public abstract boolean isEnabled();

    public abstract String getAppId();

    public abstract int getVersionCode();
}
