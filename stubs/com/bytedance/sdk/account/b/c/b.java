// Stand-in for the Toutiao open SDK's base response: a = error code (0 is success), b = message.
package com.bytedance.sdk.account.b.c;

public class b {
    public int a;
    public String b;

    /** Success. */
    public boolean a() {
        return a == 0;
    }

    /** Response type. */
    public int b() {
        return 0;
    }
}
