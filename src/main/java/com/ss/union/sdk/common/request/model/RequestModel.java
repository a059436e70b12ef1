package com.ss.union.sdk.common.request.model;

import com.ss.union.sdk.common.network.model.ApiResult;

/** The model a BaseApi request fills: its own fields plus the result code and message. */
public class RequestModel extends ApiResult {
}
