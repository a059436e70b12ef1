package com.ss.union.sdk.common.device;

import com.bytedance.applog.AppLog;

/**
 * The device id the app-log SDK gave this install.
 */
public class DeviceInfo {
    public static String getDeviceId() {
        return AppLog.getDid();
    }
}
