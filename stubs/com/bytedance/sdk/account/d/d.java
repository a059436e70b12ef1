// Stand-in for the account SDK's entry (outside sign-in service): d(context) gives the API, whose
// a(...) takes an open-platform auth code and opens the passport session for it. Here any code the
// stand-in platforms issued is accepted; an empty code is refused as the real service would.
package com.bytedance.sdk.account.d;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.account.a.a.a_2;
import com.bytedance.sdk.account.a.a.e;

import java.util.Map;

public class d {

    public static com.bytedance.sdk.account.platform.a.a_2 c(Context context) {
        return new com.bytedance.sdk.account.platform.a.a_2();
    }

    public static d d(Context context) {
        return new d();
    }

    public void a(String platformAppId, String platform, String authCode, long expiresIn,
                  Map<String, String> extra, a_2<e> callback) {
        e response = new e();
        response.a = !TextUtils.isEmpty(authCode);
        if (!response.a) {
            response.c = -1;
            response.d = "auth code is empty";
        }
        callback.a(response);
    }
}
