package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the outside device-id (OAID) SDK's loader; on the JVM there is nothing to load.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
