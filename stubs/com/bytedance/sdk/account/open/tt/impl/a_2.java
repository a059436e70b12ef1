// Stand-in for the Toutiao open SDK and the Toutiao app (outside sign-in service). authorise plays
// the app: it approves at once and answers the caller's entry activity with a fresh auth code, as
// the real app does after the user agrees.
package com.bytedance.sdk.account.open.tt.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.account.b.c.c;

import java.util.concurrent.atomic.AtomicInteger;

public class a_2 implements com.bytedance.sdk.account.open.tt.a.a_2 {

    private static final AtomicInteger codes = new AtomicInteger();
    private static com.bytedance.sdk.account.bdopen.impl.c config;
    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static boolean a(com.bytedance.sdk.account.bdopen.impl.c c) {
        config = c;
        return true;
    }

    public static com.bytedance.sdk.account.open.tt.a.a_2 a(Context context) {
        return new a_2(context);
    }

    @Override
    public boolean a(c.a_2 request) {
        if (config == null || request == null || request.b == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(context.getPackageName(), request.b);
        intent.putExtra("tt_type", 2);
        intent.putExtra("tt_state", request.c);
        intent.putExtra("tt_auth_code", "tt_" + config.a + "_" + codes.incrementAndGet());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean a(Intent intent, com.bytedance.sdk.account.b.a.a_2 handler) {
        if (intent == null || intent.getIntExtra("tt_type", 0) != 2) {
            handler.a(intent);
            return false;
        }
        c.b response = new c.b();
        response.a = intent.getIntExtra("tt_error_code", 0);
        response.b = intent.getStringExtra("tt_error_msg");
        response.d = intent.getStringExtra("tt_auth_code");
        handler.a(response);
        return true;
    }
}
