/*
 * Response to using a coupon; consumeVolume reads data.remaining and data.toolId from it.
 */
package com.ss.union.vapp.model.result;

import com.ss.union.gamecommon.net.model.NetResponse;
import com.ss.union.vapp.model.ToolInfo;

public class ToolResult extends NetResponse {
    public ToolInfo data;

    public ToolResult(int type) {
        super(type);
    }
}
