package com.ss.union.sdk.common.network.model;

/**
 * The outcome fields every API request model carries (HttpApiTasks fills them).
 */
public class ApiResult {
    public int errorCode;
    public String errorMessage;
    public long serverTimestamp;
    public String logId;
}
