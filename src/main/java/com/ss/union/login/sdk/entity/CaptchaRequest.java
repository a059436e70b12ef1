/*
 * Holds the captcha type asked for; newCaptcha and the inherited error fields carry the reply.
 */
package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.constants.LoginConstants;

/**
 * Result of a captcha refresh.
 */
public class CaptchaRequest extends LoginConstants {
    public int captchaType;
    public String newCaptcha;

    public CaptchaRequest(int captchaType) {
        this.captchaType = captchaType;
    }
}
