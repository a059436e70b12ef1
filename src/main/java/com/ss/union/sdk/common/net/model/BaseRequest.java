package com.ss.union.sdk.common.net.model;

import com.ss.union.sdk.common.request.model.RequestModel;

/**
 * A request model of BaseNetwork's requests.
 */
public class BaseRequest extends RequestModel {
}
