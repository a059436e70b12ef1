package com.ss.union.gamecommon.net.callback;

import com.ss.union.gamecommon.net.model.NetResponse;

/**
 * Gets a NetApi request's result on the main thread.
 */
public abstract class NetResponseCallback<R extends NetResponse> {

    public abstract void onSuccess(R response);

    /** code: the server's error code, NetApi.CODE_NETWORK when the server was not reached, NetApi.CODE_BAD_REPLY for a reply it could not take. */
    public abstract void onFail(R response, int code);
}
