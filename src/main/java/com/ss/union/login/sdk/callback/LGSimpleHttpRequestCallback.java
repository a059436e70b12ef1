package com.ss.union.login.sdk.callback;

/** The answer of one SDK request: the parsed data, or an error code and message. */
public interface LGSimpleHttpRequestCallback<T> {
    void onSuccess(T data);

    void onError(int code, String message);
}
