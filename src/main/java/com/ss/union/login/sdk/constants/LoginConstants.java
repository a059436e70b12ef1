package com.ss.union.login.sdk.constants;

/**
 * Base of every login request object: the server's error fields land here, and LoginType names
 * the kinds of account.
 */
public class LoginConstants {

    public int errorCode;
    public String errorMsg;
    public String logId;
    public String captcha;
    public String alertText;
    public LoginType loginType;

    public enum LoginType {
        LOGIN_TYPE_DY("douyin"),
        LOGIN_TYPE_TT("toutiao"),
        LOGIN_TYPE_GUEST("guest"),
        LOGIN_TYPE_PHONE("phone"),
        LOGIN_TYPE_CLOUD_PHONE("cloud_phone");

        private final String value;

        LoginType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
