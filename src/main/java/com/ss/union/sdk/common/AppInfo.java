package com.ss.union.sdk.common;

import android.content.Context;

import com.ss.union.gamecommon.network.NameValuePair;

import java.util.List;

/**
 * The host app as the SDK sees it; also adds the common request parameters.
 */
public interface AppInfo {
    Context getContext();

    Context getAppContext();

    void attachContext(Context context);

    String getAppName();

    String getAppVersion();

    String getVersionName();

    int getVersionCode();

    String getDid();

    String getSdkName();

    void addCommonParams(List<NameValuePair> list, boolean inRetry);
}
