/*
 * Decides whether the nickname dialog should be shown for the current user, and maps the entry
 * point that opened it to a source tag. The source tag is what UpdateNickNameFragment later reads
 * as pageFrom.
 */
package com.ss.union.login.sdk.module.user.nickdialog;

import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

/**
 * 昵称弹框的判断
 */
public class NickNameDialogHelper {

    /**
     * Returns false at once if AppData has no instance. It returns true only when the user check
     * and the server switch are both true. Because && short-circuits, the switch is not read when
     * the user check fails. On a false result it logs whether the user was null and, if not, its
     * isFirstLogin flag.
     */
    public static boolean shouldShowNickNameDialog(User curUser) {
        if (!AppData.hasInstance()) {
            return false;
        }

        boolean result = shouldShowByUserInfo(curUser) && isNickSystemRequested();
        if (result) {
            return true;
        }
        boolean isCurUserNull = curUser == null;
        DebugLog.logInfo("NickName", "curUser is null ? : " + isCurUserNull);
        if (null != curUser) {
            DebugLog.logInfo("NickName", "curUser is isFirstLogin  : " + curUser.isFirstLogin);
        }
        return false;
    }

    private static boolean shouldShowByUserInfo(User curUser) {
        // 新用户或没有昵称, 且不是抖音登录时, 弹昵称设置框
        boolean isFirstLogin = (curUser != null && (curUser.isFirstLogin
                || TextUtils.isEmpty(curUser.nick_name)));
        // A null user yields false here as well, so a null user can never pass the check.
        boolean isDYAccountLogin = (curUser != null && LoginConstants.LoginType.LOGIN_TYPE_DY.getValue().equals(curUser.login_type));
        boolean result = isFirstLogin && !isDYAccountLogin;
        DebugLog.logInfo("NickName", "shouldShowNickNameDialogByCheckUserInfo result = " + result);
        return result;
    }

    //总开关
    private static boolean isNickSystemRequested() {
        boolean isRequestNickNameApi = false;
        if (GameSdk.getInstance().getLoginConfig() != null) {
            isRequestNickNameApi = GameSdk.getInstance().getLoginConfig().isRequestNickSystem();
        }
        Log.d("NickName", "isRequestNickNameApi = " + isRequestNickNameApi);
        return isRequestNickNameApi;
    }

    /**
     * from must not be null, because switching on a null String throws NullPointerException.
     * "login" and any unknown value both give "nick_name_login", and "switch_account" becomes
     * "switch_to_phone". These outputs are the values that reportNickNameShown in
     * UpdateNickNameFragment branches on.
     */
    public static String toNickNameSource(String from) {
        switch (from) {
            case "visitor_bind":
                return "visitor_bind";
            case "switch_account":
                return "switch_to_phone";
            case "login":
                return "nick_name_login";
            default:
                return "nick_name_login";
        }
    }

}
