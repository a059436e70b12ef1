/*
 * Response to the tool-account request; on success VAppUtils stores its data as the current
 * account.
 */
package com.ss.union.vapp.model.result;

import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.vapp.model.ToolAccountInfo;

public class ToolAccountResult extends NetResponse {
    public ToolAccountInfo data;

    public ToolAccountResult(int type) {
        super(type);
    }
}
