/*
 * Response for looking up a redeem code; it adds codeInfo from the server.
 */
package com.ss.union.sdk.redeemcode.model;

import com.ss.union.gamecommon.net.model.NetResponse;

public class InquireRedeemCodeResult extends NetResponse {
    /** what the code gives */
    public String codeInfo;

    public InquireRedeemCodeResult(int type) {
        super(type);
    }
}
