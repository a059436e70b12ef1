package com.bytedance.common.push.utility;

/**
 * Stand-in for the push SDK's network failure: the HTTP status (0 when there was none) and a message.
 */
public class NetworkException extends Exception {
    private final int statusCode;

    public NetworkException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
