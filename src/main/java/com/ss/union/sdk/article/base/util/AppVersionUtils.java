/*
 * Static Android helpers for the SDK: version and debug lookups, dp-to-pixel conversion, a
 * download-or-open fallback, and dialog factories that use a Holo theme on API 11 and up. Network
 * exceptions are mapped to numeric error codes by mapExceptionToErrorCode, and getErrorStringId
 * turns a code into a string resource id. Codes 18 and 21 land on its unknown-error default. The
 * helpers without a Context parameter read the shared context from AppContext.getContext(). They
 * return -1 or an empty string when it is absent or the lookup throws.
 */
package com.ss.union.sdk.article.base.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.article.base.appdownload.AppDownloader;
import com.ss.union.sdk.base.AppContext;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class AppVersionUtils {

    static class ThemedDialogBuilder extends AlertDialog.Builder {

        /**
         * The Holo themes exist only from API 11, which is why createAlertDialogBuilder builds
         * this class only on such devices.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public ThemedDialogBuilder(Context context, boolean dialogTheme) {
            super(context, dialogTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    static class ProgressDialogCompat {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static ProgressDialog create(Context context, boolean dialogTheme) {
            return new ProgressDialog(context, dialogTheme ? ProgressDialog.THEME_HOLO_DARK
                    : ProgressDialog.THEME_HOLO_LIGHT);
        }
    }

    /**
     * Returns -1 for a null context, an empty package name, or a package that is not installed
     * (NameNotFoundException).
     */
    public static int getPackageVersionCode(final Context context, final String packageName) {

        if (context != null && !TextUtils.isEmpty(packageName)) {

            try {

                final PackageManager pm = context.getPackageManager();
                final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                return packageInfo.versionCode;

            } catch (final PackageManager.NameNotFoundException ex) {

            }
        }

        return -1;
    }

    /**
     * Reads the debuggable flag from the app's own ApplicationInfo. Any exception, including one
     * from a null context, yields false.
     */
    public static boolean isDebuggable(final Context context) {

        try {

            final ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        } catch (final Exception ex) {
            return false;
        }
    }

    public static int dpToPx(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 1.5 gives 15.5 and returns 15; 10.5 dp gives 16.25 and returns
        // 16.
        return (int) (dp * scale + 0.5f);
    }

    private static boolean debugBuild;
    private static String cachedPackageName;
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Order matters: SSLPeerUnverifiedException is an IOException, so it must be tested before the
     * IOException branch or it would become 15. Anything that is not an IOException falls to the
     * default 18.
     */
    public static int mapExceptionToErrorCode(Context ctx, Throwable e) {
        int errorCode = 18;
        if (e instanceof SocketTimeoutException) {
            errorCode = 14;
        } else if (e instanceof SocketException) {
            errorCode = 15;
            Logger.debug("AppUtil", "api socket exception: " + e);
        } else if (e instanceof SSLPeerUnverifiedException) {
            errorCode = 21;
            Logger.debug("AppUtil", "api ssl exception: " + e);
        } else if (e instanceof IOException) {
            errorCode = 15;
            Logger.debug("AppUtil", "api io exception: " + e);
        } else {
            Logger.error("AppUtil", "api exception: " + e);
        }
        // Only 14 and 15 are rechecked, and only with a non-null context. For example, a
        // ConnectException (a SocketException) gives 15, and -12 if the device reports no network.
        if (ctx != null && (errorCode == 15 || errorCode == 14)) {
            // 网络不可用时统一返回 -12
            if (!NetworkUtils.isNetworkAvailable(ctx)) {
                errorCode = -12;
            }
        }
        return errorCode;
    }

    /**
     * Ids are looked up by resource name at runtime. Codes not listed, such as 18 or 21, map to
     * the unknown-error string.
     */
    public static int getErrorStringId(int code) {
        switch (code) {
            case -12:
                return ResourceUtils.getInstance().getIdentifier("string", "game_sdk_network_error_tips");
            case 15:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_network_error");
            case 13:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_connect_timeout");
            case 14:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_network_timeout");
            case 19:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_service_unavailable");
            case 16:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_server_error");
            case 17:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_api_error");
            default:
                return ResourceUtils.getInstance().getIdentifier("string", "ss_error_unknown");
        }
    }

    /**
     * True only when a package with this fixed name is installed. getPackageInfo throws when it is
     * absent, and that is logged and returns false.
     */
    public static boolean isWeixinInstalled(Context context) {
        try {

            final PackageManager pm = context.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo("com.tencent.mm", 0);
            return pi != null;

        } catch (Exception ex) {

            Logger.warn("AppUtil", "check weixin install exceptin: " + ex);

            return false;
        }
    }

    /**
     * The shorter overloads fill in defaults, each delegating to the next: null user agent and
     * headers, then the notification shown, then saveToExternal true and silentDownload false.
     */
    public static long downloadOrView(String url, String mimetype, Context context, final boolean isDownload) {
        return downloadOrView(url, mimetype, context, isDownload, null, null);
    }

    public static long downloadOrView(String url, String mimetype, Context context, final boolean isDownload, String userAgent,
                                      List<NameValuePair> headers) {
        return downloadOrView(url, mimetype, context, isDownload, userAgent, headers, true);
    }

    public static long downloadOrView(String url, String mimetype, Context context, final boolean isDownload, String userAgent,
                                      List<NameValuePair> headers, boolean showDownloadCompleteNotify) {
        return downloadOrView(url, mimetype, context, isDownload, userAgent, headers, showDownloadCompleteNotify, true, false);
    }

    /**
     * 尝试下载url，失败时用系统的查看Intent打开该url
     */
    public static long downloadOrView(String url, String mimetype, Context context, final boolean isDownload, String userAgent,
                                      List<NameValuePair> headers, boolean showDownloadCompleteNotify, boolean saveToExternal,
                                      boolean silentDownload) {

        // An empty url or a null context returns -1 without trying the viewer.
        if (StringUtils.isEmpty(url) || context == null) {
            return -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            long result = AppDownloader.startDownload(url, mimetype, isDownload, context, userAgent, headers, showDownloadCompleteNotify);

            // A non-negative result from AppDownloader is returned as-is. A negative one falls
            // through to the view Intent.
            if (result >= 0) {
                return result;
            }
        }

        // Failure to start the viewer is swallowed. The method returns -1 whether or not an
        // activity opened.
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (Exception ex) {}

        return -1;
    }

    public static boolean isHttpUrl(String url) {

        if (StringUtils.isEmpty(url)) {

            return false;
        }

        return (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context, boolean dialogTheme) {
        // Below API 11 the dialogTheme flag is ignored and the platform default theme is used. The
        // same holds in createProgressDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ThemedDialogBuilder(context, dialogTheme);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    public static ProgressDialog createProgressDialog(Context context, boolean dialogTheme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ProgressDialogCompat.create(context, dialogTheme);
        } else {
            return new ProgressDialog(context);
        }
    }

    /**
     * 获得应用的包名
     */
    public static String getPackageName() {
        if (AppContext.getContext() != null) {
            return AppContext.getContext().getPackageName();
        } else {
            // Callers test for this empty string with TextUtils.isEmpty to skip PackageManager
            // lookups.
            return "";
        }
    }

    public static boolean isDemoApp() {
        if (AppContext.getContext() != null) {
            try {
                // Compares against one fixed demo package name. Any exception while reading the
                // package name counts as not the demo.
                return "com.ss.union.GameSdkDemo".equals(AppContext.getContext().getPackageName());
            } catch (Throwable throwable) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获得应用的版本号
     */
    public static long getAppVersionCode() {
        // Stays -1 when the shared context is missing or the lookup throws. The int versionCode is
        // widened to long.
        long versionCode = -1;
        String packageName = getPackageName();
        PackageManager pm;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                pm = AppContext.getContext().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                versionCode = packageInfo.versionCode;
            } catch (Throwable e) {
                versionCode = -1;
            }
        }
        return versionCode;
    }

    public static String getAppVersionName() {
        String strName = "";
        PackageManager pm;
        PackageInfo packageInfo;
        String packageName = getPackageName();
        // Returns "" when the package name is empty or the lookup throws. Otherwise it returns the
        // manifest's versionName.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                pm = AppContext.getContext().getPackageManager();
                packageInfo = pm.getPackageInfo(packageName, 0);
                strName = packageInfo.versionName;
            } catch (Throwable e) {
                strName = "";
            }
        }

        return strName;
    }
}
