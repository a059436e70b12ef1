/*
 * The game implements this to receive each anti-addiction notice as a result object.
 */
package com.ss.union.sdk.realname.callback;

import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

/**
 * 游戏接收防沉迷通知的回调
 */
public interface LGAntiAddictionGlobalCallback {
    void onTriggerAntiAddiction(LGAntiAddictionGlobalResult result);
}
