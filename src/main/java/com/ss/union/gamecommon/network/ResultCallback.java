package com.ss.union.gamecommon.network;

/**
 * The answer of an async request: the reply text, or the error (callers override onError or onFailure).
 */
public interface ResultCallback {

    void onSuccess(String text);

    default void onError(ResponseError error) {
        onFailure(error);
    }

    default void onFailure(ResponseError error) {
    }
}
