package com.ss.union.sdk.common.net.model;

import com.ss.union.sdk.common.network.model.ApiResult;

/**
 * A request model of BaseNetwork's requests.
 */
public class BaseRequest extends ApiResult {
}
