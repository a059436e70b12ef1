package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;

/**
 * Result of a guest login.
 */
public class LoginResponse extends LoginConstants {
    public User user;
}
