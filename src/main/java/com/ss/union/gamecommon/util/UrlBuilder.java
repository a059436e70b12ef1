/*
 * Wraps an Android Uri.Builder started from the given URL. Each parameter is encoded and appended,
 * so a repeated key appears twice rather than replacing the first.
 */
package com.ss.union.gamecommon.util;

import android.net.Uri;

/**
 * Adds query parameters to a URL; toString gives the built URL.
 */
public class UrlBuilder {

    private final Uri.Builder builder;

    public UrlBuilder(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    public UrlBuilder addParam(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }

    public UrlBuilder put(String key, String value) {
        return addParam(key, value);
    }

    public String build() {
        return builder.build().toString();
    }

    /**
     * Builds a fresh string on each call.
     */
    @Override
    public String toString() {
        return build();
    }
}
