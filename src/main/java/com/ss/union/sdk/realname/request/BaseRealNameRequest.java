/*
 * Holds a real-name reply: whether the person is identified and whether they are an adult.
 */
package com.ss.union.sdk.realname.request;

import com.ss.union.sdk.common.net.model.BaseRequest;

/**
 * 实名请求的结果：是否已实名、是否成年
 */
public class BaseRealNameRequest extends BaseRequest {
    public boolean hasIdentifyValidated;
    public boolean isAdult;
}
