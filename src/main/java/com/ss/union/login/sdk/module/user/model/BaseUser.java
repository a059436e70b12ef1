package com.ss.union.login.sdk.module.user.model;

/**
 * What every user record shows: the nickname and the avatar.
 */
public class BaseUser {
    public String nick_name;
    public String avatar;
}
