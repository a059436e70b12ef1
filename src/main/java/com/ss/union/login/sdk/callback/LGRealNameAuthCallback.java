package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;

/**
 * 游戏主动发起实名认证的结果
 */
public interface LGRealNameAuthCallback {
    void onSuccess(boolean identified, boolean adult);

    void onFail(LGException exception);
}
