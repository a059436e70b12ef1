package com.ss.union.login.sdk.result;

/**
 * Results of the account switch that are not a new user.
 */
public enum LGAccountSwitchResult {
    CANCEL_SWITCH(-1004, "取消切换账号");

    private final int error_code;
    private final String error_msg;

    LGAccountSwitchResult(int errorCode, String errorMsg) {
        this.error_code = errorCode;
        this.error_msg = errorMsg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
