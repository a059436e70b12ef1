/*
 * Stand-in for the network-config SDK's URL rewriter (an outside SDK that can't be had here). The real SDK
 * gets host mappings from its config server; here they are put in by the host (putHostMapping), and
 * replaceUrl swaps a mapped host, with its scheme and port, for the one it maps to. Reported errors are dropped.
 */
package com.bytedance.sdk.adtnc;

import android.net.Uri;

import com.bytedance.sdk.adtnc.sdk.model.RequestInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TncManager {

    private static final TncManager instance = new TncManager();

    private final Map<String, Uri> hosts = new ConcurrentHashMap<>();

    public static TncManager getInstance() {
        return instance;
    }

    /** Sends requests for host to target (scheme://host:port). */
    public void putHostMapping(String host, String target) {
        hosts.put(host, Uri.parse(target));
    }

    public String replaceUrl(String appKey, String url) {
        Uri uri = Uri.parse(url);
        Uri target = uri.getHost() == null ? null : hosts.get(uri.getHost());
        if (target == null) {
            return url;
        }
        return uri.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
    }

    public void reportError(String appKey, RequestInfo request, Exception e) {
    }
}
