package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/**
 * Stand-in for the outside device-id (OAID) SDK: no device here has an OAID supplier, so it
 * answers "unsupported device" (1008612) and never calls the listener.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008612;
    }
}
