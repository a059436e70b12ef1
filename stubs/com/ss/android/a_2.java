// Stand-in for the account SDK's host settings (outside sign-in service): the host says which app
// id, context and network it uses.
package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.c_2;
import com.bytedance.sdk.account.d_2;

public abstract class a_2 {
    public abstract String a();

    public abstract Context b();

    public abstract d_2 c();

    public abstract boolean d();

    public abstract boolean e();

    public abstract c_2 f();
}
