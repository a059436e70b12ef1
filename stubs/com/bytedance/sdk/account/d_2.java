// Stand-in for the account SDK's network hook (outside sign-in service), which the host fills in.
package com.bytedance.sdk.account;

import android.content.Context;

import java.util.Map;

public interface d_2 {
    String a(int maxLength, String url) throws Exception;

    String a(int maxLength, String url, Map<String, String> params) throws Exception;

    int a(Context context, Throwable throwable);
}
