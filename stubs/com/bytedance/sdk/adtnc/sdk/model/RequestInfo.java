/*
 * Stand-in for the network-config SDK's request record (an outside SDK that can't be had here).
 */
package com.bytedance.sdk.adtnc.sdk.model;

public class RequestInfo {

    public final String url;

    public RequestInfo(String url) {
        this.url = url;
    }
}
