/*
 * Network task that confirms a redeem code. NetApi sends the request and reports to the callback;
 * this class supplies only the response object, and no body parsing happens.
 */
package com.ss.union.sdk.redeemcode.task;

import android.content.Context;

import com.ss.union.gamecommon.net.NetApi;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.sdk.redeemcode.model.ConfirmRedeemCodeResult;

/**
 * Redeems a code (redemption/ack); the server takes each code once.
 */
public class ConfirmRedeemCodeTask extends NetApi<ConfirmRedeemCodeResult> {

    public ConfirmRedeemCodeTask(Context context, NetRequest request, NetResponseCallback callback) {
        super(context, request, callback);
    }

    @Override
    protected NetResponse createResponse() {
        // Built with type 10202; the inquire task uses 10201.
        return new ConfirmRedeemCodeResult(10202);
    }
}
