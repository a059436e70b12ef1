/*
 * Fixes NetResponseCallback's result type to ToolAccountResult; VAppUtils.initVDeviceInfo
 * implements it.
 */
package com.ss.union.vapp.callback;

import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.vapp.model.result.ToolAccountResult;

public abstract class ToolAccountCallback extends NetResponseCallback<ToolAccountResult> {
}
