/*
 * An OkHttp interceptor that adds the User-Agent "<package> (Android) lg_sdk" when a request has
 * none, and leaves an existing one untouched.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.sdk.base.AppContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the SDK's User-Agent (app package and "lg_sdk") on requests that have none.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Without an app context there is no package name, so the request goes on unchanged.
        if (request.header("User-Agent") == null && AppContext.getContext() != null) {
            request = request.newBuilder()
                    .header("User-Agent", AppContext.getContext().getPackageName() + " (Android) lg_sdk")
                    .build();
        }
        return chain.proceed(request);
    }
}
