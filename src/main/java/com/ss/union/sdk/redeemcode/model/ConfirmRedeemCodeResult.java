/*
 * Response for confirming a redeem code; it adds no fields to NetResponse.
 */
package com.ss.union.sdk.redeemcode.model;

import com.ss.union.gamecommon.net.model.NetResponse;

public class ConfirmRedeemCodeResult extends NetResponse {
    public ConfirmRedeemCodeResult(int type) {
        super(type);
    }
}
