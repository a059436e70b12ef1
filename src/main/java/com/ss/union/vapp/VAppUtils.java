package com.ss.union.vapp;

import android.content.Context;

/**
 * The floating-ball ("vapp") switches that init sets.
 */
public class VAppUtils {
    private static boolean floatBallEnabled;

    public static void enableFloatBall() {
        floatBallEnabled = true;
    }

    public static void initVDeviceInfo(Context context) {
    }
}
