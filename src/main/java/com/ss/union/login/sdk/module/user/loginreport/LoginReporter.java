/*
 * Sends SDK launch analytics through EventLogger and turns a login type value into the label used
 * in those reports.
 */
package com.ss.union.login.sdk.module.user.loginreport;

import android.text.TextUtils;

import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.support.EventLogger;

import java.util.Map;

public class LoginReporter {

    /**
     * Logs the caller's map under the "ohayoo_sdk_launch" event, just as reportLaunchSecond and
     * reportLaunchThird do.
     */
    public static void reportLaunch(Map<String, String> customParams) {
        EventLogger.logEventMap("ohayoo_sdk_launch", customParams);
    }

    public static void reportLaunchSecond(Map<String, String> customParams) {
        EventLogger.logEventMap("ohayoo_sdk_launch", customParams);
    }

    public static void reportLaunchThird(Map<String, String> customParams) {
        EventLogger.logEventMap("ohayoo_sdk_launch", customParams);
    }

    /**
     * Compares without regard to case, so any casing of a constant's value matches. Null or empty
     * input, or a type other than guest, DY, phone or cloud phone, gives "".
     */
    public static String toLoginTypeName(String loginType) {
        if (TextUtils.isEmpty(loginType)) {
            return "";
        }
        if (loginType.toLowerCase().equals(LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().toLowerCase())) {
            return "guest";
        } else if (loginType.toLowerCase().equals(LoginConstants.LoginType.LOGIN_TYPE_DY.getValue().toLowerCase())) {
            return "douyin";
        } else if (loginType.toLowerCase().equals(LoginConstants.LoginType.LOGIN_TYPE_PHONE.getValue().toLowerCase())
         || loginType.toLowerCase().equals(LoginConstants.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue().toLowerCase())) {
            return "mobile_phone";
        }
        return "";
    }
}
