// Stand-in for the account SDK's result callback (outside sign-in service, not on a registry).
package com.bytedance.sdk.account.a.a;

public abstract class a_2<T> {
    public abstract void a(T response);
}
