package com.ss.union.gamecommon.net;

import android.content.Context;

import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;

/**
 * A NetApi request whose result is read through parseSuccess / parseError and handed on by dispatchResult.
 */
public abstract class NetRequestTask extends NetApi<NetResponse> {

    public NetRequestTask(Context context, NetRequest request, NetResponseCallback responseCallback) {
        super(context, request, responseCallback);
    }
}
