/*
 * Network task that looks up a redeem code. NetApi sends the request and calls parseBody with the
 * reply's data object; the code's description is copied into the response.
 */
package com.ss.union.sdk.redeemcode.task;

import android.content.Context;

import com.ss.union.gamecommon.net.NetApi;
import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.gamecommon.net.model.NetRequest;
import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.sdk.redeemcode.model.InquireRedeemCodeResult;

import org.json.JSONObject;

/**
 * Looks a redeem code up (redemption/get_code): data.code_info tells what it gives.
 */
public class InquireRedeemCodeTask extends NetApi<InquireRedeemCodeResult> {

    public InquireRedeemCodeTask(Context context, NetRequest request, NetResponseCallback callback) {
        super(context, request, callback);
    }

    @Override
    protected NetResponse createResponse() {
        return new InquireRedeemCodeResult(10201);
    }

    @Override
    protected void parseBody(JSONObject jo, JSONObject data) {
        // optString gives an empty string, not null, when code_info is missing.
        response.codeInfo = data.optString("code_info");
    }
}
