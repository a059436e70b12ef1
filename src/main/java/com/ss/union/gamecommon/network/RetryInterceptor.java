package com.ss.union.gamecommon.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request again when it fails with an IOException, up to two more times.
 */
public class RetryInterceptor implements Interceptor {

    private static final int MAX_RETRIES = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
