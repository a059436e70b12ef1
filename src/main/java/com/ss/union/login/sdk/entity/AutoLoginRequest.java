/*
 * Carries the saved login token, its login type and the device id into an auto-login. user stays
 * null until set, and AbsMobileFragment treats a null user as a failure.
 */
package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;

/**
 * Result of a login with a saved token.
 */
public class AutoLoginRequest extends LoginConstants {
    public String loginToken;
    public String userLoginType;
    public String deviceId;
    public User user;

    public AutoLoginRequest(String loginToken, String userLoginType, String deviceId) {
        this.loginToken = loginToken;
        this.userLoginType = userLoginType;
        this.deviceId = deviceId;
    }
}
