package com.ss.union.login.sdk.result;

/**
 * The outcome of an account switch that is handed to the game.
 */
public enum LGAccountSwitchResult {
    CANCEL_SWITCH(-1004, "取消切换帐号");

    private final int errorCode;
    private final String errorMsg;

    LGAccountSwitchResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getError_code() {
        return errorCode;
    }

    public String getError_msg() {
        return errorMsg;
    }
}
