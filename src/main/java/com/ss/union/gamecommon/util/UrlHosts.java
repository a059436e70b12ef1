package com.ss.union.gamecommon.util;

/**
 * The base of the SDK's API URLs. The host comes from the system property "lg.sdk.host" (scheme, host and
 * port, such as http://127.0.0.1:8080), read when a subclass such as LoginUrls loads; the open-platform
 * host from "lg.sdk.open.host", else the same one.
 */
public class UrlHosts {

    public static String buildHttpsUrl(String path) {
        return host("lg.sdk.host") + path;
    }

    public static String buildOpenUrl(String path) {
        return host("lg.sdk.open.host") + path;
    }

    private static String host(String key) {
        String host = System.getProperty(key, System.getProperty("lg.sdk.host", "http://localhost"));
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
