/*
 * Turns real-name and anti-addiction moments into analytics events. Most methods pass through
 * reportEvent or reportEventWithCode into EventLogger.logEvent under the "Light_GAME" category.
 * Along the way they translate a caller's activity or reason code through the eventCodes table
 * into the type number that is logged. reportUserInfo logs nothing itself; it attaches user fields
 * as extras on the shared EventReporter. The last three methods log a separate string-map event.
 */
package com.ss.union.sdk.realname.report;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.applog.EventReporter;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名的事件上报
 */
public class RealNameEventReporter {

    /**
     * Lookup from caller codes to the logged type number; several inputs share an output, for
     * example 105, 106 and 107 all give 6, and 201 and 202 both give 1.
     */
    private static Map<Integer, Integer> eventCodes = new HashMap<>();

    static {
        eventCodes.put(100, 1);
        eventCodes.put(101, 2);
        eventCodes.put(102, 3);
        eventCodes.put(103, 4);
        eventCodes.put(104, 5);
        eventCodes.put(105, 6);
        eventCodes.put(106, 6);
        eventCodes.put(107, 6);
        eventCodes.put(108, 7);
        eventCodes.put(201, 1);
        eventCodes.put(202, 1);
        eventCodes.put(203, 2);
        eventCodes.put(204, 2);
        eventCodes.put(205, 3);
        eventCodes.put(206, 4);
    }

    public static void reportWindowCloseEvent() {
        // Account mode is whenever the login flow is not switched off; otherwise the device mode
        // applies.
        boolean accountType = !AppData.getInstance().isNoUseLogin();
        // Reads the skip flag for the current mode. For example, device mode with the device skip
        // flag set logs "close", and the type is 2 for account mode and 1 for device mode.
        String closeStr = (accountType ? LocalConfigStore.getInstance().isAccountSkipRealName() : LocalConfigStore.getInstance().isDeviceSkipRealName()) ? "close" : "cannot_close";
        reportEvent("window_close_or_not", "real_name_window_close_or_not", closeStr, accountType ? 2 : 1);
    }

    public static void reportCloseButtonClick(int activityType) {
        // activityType goes through the table first, so 203 is logged as type 2.
        reportEvent("click_button",
                "click_close_real_name_window",
                "",
                eventCodes.get(activityType));
    }

    /**
     * 实名认证结果上报
     *
     * @param isReal 实名是否成功
     * @param reason 验证失败原因
     */
    public static void reportVerifyResult(boolean isReal, int reason, int realType) {
        // The real-name type goes in the value slot and the mapped reason in the type slot; reason
        // 108 is logged as 7.
        reportEventWithCode("verify_real_name",
                "real_name_result",
                isReal ? "success" : "fail",
                realType,
                eventCodes.get(reason));
    }

    public static void reportConfirmButtonClick(int activityType) {
        reportEvent("click_button",
                "click_confirm_anti_addiction_window",
                "",
                eventCodes.get(activityType));
    }

    public static void reportTimeUp() {
        // Type is a fixed 0 here, not taken from the table.
        reportEvent("inform_cp",
                "inform_cp_anti_addiction",
                "inform_time_up",
                0);
    }

    public static void reportUserInfo() {
        Map<String, Object> eventParams = new HashMap<>();
        User user = AppData.getInstance().getUser();
        // With a logged-in user, open_id, account_type and is_adult are attached. Without one,
        // only is_adult is attached, taken from RealNameManager's stored real-name info.
        if (user != null) {
            eventParams.put("open_id", user.open_id);
            eventParams.put("account_type", user.login_type);
            eventParams.put("is_adult", user.is_adult ? 1 : 0);
        } else {
            eventParams.put("is_adult", RealNameManager.getInstance().getRealNameInfo().adult ? 1 : 0);
        }
        // Puts the values on the reporter as extras rather than logging an event.
        EventReporter.getInstance(GameSdk.getInstance().getContext()).putExtras(eventParams);
    }

    private static void reportEvent(String event, String page, String action, long type) {
        // The value slot is always 0 for these events; only reportEventWithCode sets it.
        EventLogger.logEvent("Light_GAME", event, page, action, 0, type);
    }

    private static void reportEventWithCode(String event, String page, String action, int value, long type) {
        EventLogger.logEvent("Light_GAME", event, page, action, value, type);
    }

    public static void reportRealNameShow(String page) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("realname_show", page);
        // Uses a separate event name with a string map instead of the category and type fields of
        // logEvent.
        EventLogger.logEventMap("ohayoo_sdk_realname", eventMap);
    }

    public static void reportRealNameSuccess(String status) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("realname_result", "realname_success");
        eventMap.put("realname_status", status);
        EventLogger.logEventMap("ohayoo_sdk_realname", eventMap);
    }

    public static void reportRealNameFail(String error) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("realname_result", "realname_fail");
        eventMap.put("realname_error", error);
        EventLogger.logEventMap("ohayoo_sdk_realname", eventMap);
    }

}
