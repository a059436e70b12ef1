// Stand-in for the account platform's registry (outside sign-in service): keeps the services.
package com.bytedance.sdk.account.platform.b;

import android.content.Context;

import com.bytedance.sdk.account.platform.onekey.g;

public class c {
    private static g[] services;

    public static void a(Context context, g[] registered) {
        services = registered;
    }

    /** The registered one-key service, or null when the game configured none. */
    public static g a() {
        return services == null || services.length == 0 ? null : services[0];
    }
}
