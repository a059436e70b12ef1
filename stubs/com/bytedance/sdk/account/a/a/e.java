// Stand-in for the account SDK's authorisation result: a = success, c = error code, d = message.
package com.bytedance.sdk.account.a.a;

public class e {
    public boolean a;
    public int c;
    public String d;
}
