package com.ss.union.sdk.debug;

import android.util.Log;

import com.ss.union.gamecommon.util.Logger;

/**
 * Turns the step log on in debug mode, or when the log tag "LightGameLog" is loggable (adb shell setprop log.tag.LightGameLog DEBUG).
 */
public class DebugSwitch {

    public static void loadDebugSwitch() {
        DebugLog.setEnabled(Logger.isDebug() || Log.isLoggable("LightGameLog", Log.DEBUG));
    }
}
