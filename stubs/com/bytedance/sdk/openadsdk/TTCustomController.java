package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad network SDK's privacy controller (outside code): what the host lets it read.
 */
public abstract class TTCustomController {
    public String getDevOaid() {
        return null;
    }
}
