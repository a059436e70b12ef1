package com.ss.union.sdk.common.request.model;

import com.ss.union.sdk.common.network.model.ApiResult;

/**
 * A request model of BaseApi's requests.
 */
public class RequestModel extends ApiResult {
}
