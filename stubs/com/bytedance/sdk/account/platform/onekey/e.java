// Stand-in for the one-key login SDK's carrier keys (outside sign-in service): b for China Mobile,
// c for China Unicom, a for China Telecom.
package com.bytedance.sdk.account.platform.onekey;

public class e {
    public final c eventHook;
    public String mobileId;
    public String mobileKey;
    public String unicomKey;
    public String unicomSecret;
    public String telecomKey;
    public String telecomSecret;

    public e(c eventHook) {
        this.eventHook = eventHook;
    }

    public e a(String key, String secret) {
        telecomKey = key;
        telecomSecret = secret;
        return this;
    }

    public e b(String id, String key) {
        mobileId = id;
        mobileKey = key;
        return this;
    }

    public e c(String key, String secret) {
        unicomKey = key;
        unicomSecret = secret;
        return this;
    }
}
