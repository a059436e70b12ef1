package com.ss.union.sdk.realname.request;

/**
 * 查询设备的实名状态
 */
public class AdultStatusRequest extends BaseRealNameRequest {
}
