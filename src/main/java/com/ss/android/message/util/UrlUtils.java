package com.ss.android.message.util;

import android.net.Uri;

import java.util.Map;

/**
 * URL helpers of the push code.
 */
public class UrlUtils {

    /**
     * Returns the URL with each parameter appended to its query, URL encoded; a null or empty map
     * returns the URL unchanged.
     */
    public static String addUrlParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
