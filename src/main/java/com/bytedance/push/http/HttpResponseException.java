package com.bytedance.push.http;

import java.io.IOException;

/**
 * An HTTP answer other than 200, with its status code.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
