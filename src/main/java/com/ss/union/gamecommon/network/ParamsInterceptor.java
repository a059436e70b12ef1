package com.ss.union.gamecommon.network;

import com.ss.union.gamecommon.util.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the SDK's common parameters (NetworkUtils' provider) to each request's query.
 */
public class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        return chain.proceed(chain.request().newBuilder().url(NetworkUtils.appendCommonParams(url, true, false)).build());
    }
}
