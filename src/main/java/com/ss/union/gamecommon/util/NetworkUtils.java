/*
 * Static network helpers. getNetworkType reads the active network from ConnectivityManager.
 * appendCommonParams asks the provider set by setCommonParamsProvider for common parameters and
 * adds the missing ones to a URL's query. The post methods send through HttpManager's shared
 * client and return the reply text.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.sdk.common.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The device's network state, the SDK's common request parameters, and plain HTTP calls (through HttpManager).
 */
public class NetworkUtils {

    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    public enum CompressionType {
        NONE, GZIP
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or one not yet connected all count as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any connected type other than WiFi, such as ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Shared by every caller; until it is set, appendCommonParams returns URLs unchanged.
     */
    private static AppInfo commonParamsProvider;

    public static void setCommonParamsProvider(AppInfo provider) {
        commonParamsProvider = provider;
    }

    /** The url with the provider's common parameters added to its query (those it already has stay). */
    public static String appendCommonParams(String url, boolean isApi, boolean inRetry) {
        if (commonParamsProvider == null || url == null) {
            return url;
        }
        List<NameValuePair> params = new ArrayList<>();
        // The provider fills the list; inRetry is handed on to it.
        commonParamsProvider.addCommonParams(params, inRetry);
        android.net.Uri uri = android.net.Uri.parse(url);
        UrlBuilder builder = new UrlBuilder(url);
        for (NameValuePair pair : params) {
            // A parameter already in the query is kept: url "a?uid=1" with provider pairs uid=2
            // and os=android keeps uid=1 and adds only os=android.
            if (uri.getQueryParameter(pair.getName()) == null) {
                builder.addParam(pair.getName(), pair.getValue());
            }
        }
        return builder.build();
    }

    /** POSTs the form; the reply text. */
    public static String postForm(String url, List<NameValuePair> params) throws Exception {
        return HttpManager.getInstance().postText(url, params);
    }

    public static String request(String url, List<NameValuePair> params) throws Exception {
        return postForm(url, params);
    }

    /** POSTs to the url (its parameters in the query); the reply text, at most maxLength characters. */
    public static String post(int maxLength, String url) throws Exception {
        String text = HttpManager.getInstance().postText(url, null);
        // The whole reply is read first; one longer than maxLength characters raises IOException
        // instead of being cut.
        if (text != null && text.length() > maxLength) {
            throw new IOException("reply longer than " + maxLength);
        }
        return text;
    }

    /** POSTs the bytes, gzip-compressed when asked, as the content type; the reply text, or null on an HTTP error. */
    public static String postBytes(String url, byte[] data, CompressionType compression, String contentType) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (compression == CompressionType.GZIP) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing the gzip stream writes its trailer, so out holds complete gzip data before
            // it replaces data.
            gzip.close();
            data = out.toByteArray();
            builder.header("Content-Encoding", "gzip");
        }
        Response response = HttpManager.getInstance().getClient().newCall(
                builder.post(RequestBody.create(MediaType.parse(contentType), data)).build()).execute();
        try {
            // A non-2xx reply gives null rather than an exception; a network failure still throws
            // from execute.
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            // Closing in finally releases the connection whether or not the body was read.
            response.close();
        }
    }
}
