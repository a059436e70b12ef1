// Stand-in for the Toutiao open SDK's API: a(request) authorises, a(intent, handler) reads an answer.
package com.bytedance.sdk.account.open.tt.a;

import android.content.Intent;

public interface a_2 {
    boolean a(com.bytedance.sdk.account.b.c.c.a_2 request);

    boolean a(Intent intent, com.bytedance.sdk.account.b.a.a_2 handler);
}
