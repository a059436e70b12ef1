package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;

/**
 * Result of binding a guest to another account.
 */
public class BindRequest extends LoginConstants {
    public User user;

    public BindRequest(LoginType loginType) {
        this.loginType = loginType;
    }
}
