package com.bytedance.common.push.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push SDK's network client type: the SDK hands its requests to an implementation
 * (here the project's com.bytedance.push.http.HttpClient).
 */
public abstract class NetworkClient {

    public static class RequestOptions {
        public boolean formEncoded;
    }

    public abstract String get(String url, Map<String, String> params, RequestOptions options) throws NetworkException;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, RequestOptions options) throws NetworkException;

    public abstract String post(String url, byte[] body, Map<String, String> headers, RequestOptions options) throws NetworkException;
}
