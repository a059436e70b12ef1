/*
 * Device real-name request with the identity number and name.
 */
package com.ss.union.sdk.realname.request;

/**
 * 设备实名认证请求（签名）
 */
public class SignedIdentifyRequest extends BaseRealNameRequest {
    public String identifyCode;
    public String identifyName;
}
