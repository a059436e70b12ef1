package com.bytedance.push.http;

/**
 * Drops the connection a stream is read from.
 */
public interface DisconnectCallback {
    void disconnect();
}
