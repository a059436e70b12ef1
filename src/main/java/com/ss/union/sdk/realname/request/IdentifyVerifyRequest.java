/*
 * Account real-name request: token, openId, and the identity number and name.
 */
package com.ss.union.sdk.realname.request;

/**
 * 帐号实名认证请求
 */
public class IdentifyVerifyRequest extends BaseRealNameRequest {
    public String openId;
    public String token;
    public String identifyCode;
    public String identifyName;
}
