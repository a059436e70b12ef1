package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;

/**
 * The game's callback for a real-name check it asked for.
 */
public interface LGRealNameAuthCallback {
    void onSuccess(boolean identified, boolean adult);

    void onFail(LGException exception);
}
