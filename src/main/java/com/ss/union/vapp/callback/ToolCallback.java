/*
 * NetResponseCallback for ToolResult; VAppUtils.consumeVolume implements it for each coupon use.
 */
package com.ss.union.vapp.callback;

import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.vapp.model.result.ToolResult;

public abstract class ToolCallback extends NetResponseCallback<ToolResult> {
}
