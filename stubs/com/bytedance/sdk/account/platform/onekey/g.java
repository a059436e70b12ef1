// Stand-in for the one-key login SDK's service (outside sign-in service), built from its keys.
package com.bytedance.sdk.account.platform.onekey;

public class g {
    public final e config;

    public g(e config) {
        this.config = config;
    }
}
