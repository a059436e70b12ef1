// Stand-in for the Toutiao open SDK's event handler that an entry activity implements.
package com.bytedance.sdk.account.b.a;

import android.content.Intent;

public interface a_2 {
    void a(Intent intent);

    void a(com.bytedance.sdk.account.b.c.b response);

    void a(com.bytedance.sdk.account.b.c.a_2 request);
}
