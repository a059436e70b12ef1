/*
 * Runs blocking GET and form POST requests with OkHttp and hands the outcome to a k callback: the
 * body string on a successful response, or a null Throwable otherwise. An IOException from the
 * call itself is thrown to the caller instead.
 */
package com.ss.union.sdk.download;

import com.ss.android.c.a.c.k;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtil {
    /**
     * Builds a client with 60 second connect and read timeouts that follows redirects; post uses
     * it, while get builds a plain OkHttpClient with default settings.
     */
    public static OkHttpClient createClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        return builder.build();
    }


    public static void get(String url, k iDownloadHttpConnection) throws IOException {
        String strResponse = "";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        // Only a successful status delivers the body; an error status is a failure.
        if (response != null && response.isSuccessful() && response.body() != null) {

            // string() reads the whole body into memory and closes it, so this path needs no
            // separate close.
            strResponse = response.body().string();
            iDownloadHttpConnection.a(strResponse);

        } else {
            if (response != null) {
                response.close();
            }
            // The failure path passes null as the Throwable, so no status code or message is
            // forwarded.
            iDownloadHttpConnection.a((Throwable) null);
        }
    }

    public static void post(String url, Map<String, Object> params,
                           k iDownloadHttpConnection) throws IOException {
        // A null map is treated as empty, which sends an empty form.
        if (params == null) {
            params = new HashMap<>();
        }
        String strResponse = "";
        OkHttpClient client = createClient();
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String,Object> stringObjectEntry : params.entrySet()) {
            // null values become empty strings, and any other value is cast to String, so a value
            // that is not a String throws ClassCastException. Example: a map of a to "1" and b to
            // null posts a=1&b=.
            builder.add(stringObjectEntry.getKey(), stringObjectEntry.getValue() == null ?
                    "" : (String) stringObjectEntry.getValue());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        if (response != null && response.isSuccessful() && response.body() != null) {
            strResponse = response.body().string();
            iDownloadHttpConnection.a(strResponse);
        } else {
            if (response != null) {
                response.close();
            }
            iDownloadHttpConnection.a((Throwable) null);
        }
    }

}
