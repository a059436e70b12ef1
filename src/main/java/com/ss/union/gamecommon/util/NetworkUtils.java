package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.sdk.common.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's network state and the SDK's common request parameters.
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
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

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
        commonParamsProvider.addCommonParams(params, inRetry);
        android.net.Uri uri = android.net.Uri.parse(url);
        UrlBuilder builder = new UrlBuilder(url);
        for (NameValuePair pair : params) {
            if (uri.getQueryParameter(pair.getName()) == null) {
                builder.addParam(pair.getName(), pair.getValue());
            }
        }
        return builder.build();
    }
}
