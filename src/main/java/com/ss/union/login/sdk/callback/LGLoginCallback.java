package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.model.User;

/**
 * The game's callback for the login screen: the signed-in user, or why there is none.
 */
public interface LGLoginCallback {
    void onSuccess(User user);

    void onFail(int errorCode, String errorMsg);
}
