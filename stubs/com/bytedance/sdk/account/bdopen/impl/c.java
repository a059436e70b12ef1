// Stand-in for the Toutiao open SDK's config (client key).
package com.bytedance.sdk.account.bdopen.impl;

public class c {
    public final String a;

    public c(String clientKey) {
        this.a = clientKey;
    }
}
