/*
 * Fixes NetResponseCallback's result type to AccountLoginResult, so subclasses receive that result
 * directly.
 */
package com.ss.union.vapp.callback;

import com.ss.union.gamecommon.net.callback.NetResponseCallback;
import com.ss.union.vapp.model.result.AccountLoginResult;

public abstract class AccountLoginCallback extends NetResponseCallback<AccountLoginResult> {
}
