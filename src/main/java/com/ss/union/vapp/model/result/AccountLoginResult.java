/*
 * A NetResponse whose data holds AccountLoginInfo; the type argument goes straight to
 * NetResponse's constructor.
 */
package com.ss.union.vapp.model.result;

import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.vapp.model.AccountLoginInfo;

public class AccountLoginResult extends NetResponse {
    public AccountLoginInfo data;

    public AccountLoginResult(int type) {
        super(type);
    }
}
