// Stand-in for the account SDK's init (outside sign-in service): keeps the host settings.
package com.ss.android.a;

import com.ss.android.a_2;

public class c {
    private static a_2 settings;

    public static void a(a_2 hostSettings) {
        settings = hostSettings;
    }
}
