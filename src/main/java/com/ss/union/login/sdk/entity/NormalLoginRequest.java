package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;

/**
 * Result of a login with an open-platform or SMS auth code.
 */
public class NormalLoginRequest extends LoginConstants {
    public User user;

    public NormalLoginRequest(LoginType loginType) {
        this.loginType = loginType;
    }
}
