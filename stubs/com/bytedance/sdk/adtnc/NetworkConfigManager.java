package com.bytedance.sdk.adtnc;

import com.bytedance.sdk.adtnc.sdk.config.NetworkConfig;

/**
 * Stand-in for the outside network-config (TNC) SDK, which would fetch host-switching rules for
 * the configured hosts; here it only keeps the settings.
 */
public class NetworkConfigManager {
    private static final NetworkConfigManager instance = new NetworkConfigManager();
    private NetworkConfig config;

    public static NetworkConfigManager getInstance() {
        return instance;
    }

    public void init(NetworkConfig config) {
        this.config = config;
    }
}
