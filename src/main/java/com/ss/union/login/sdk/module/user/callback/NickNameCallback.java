package com.ss.union.login.sdk.module.user.callback;

/** The nickname dialog is done (the new nickname is saved with the user). */
public interface NickNameCallback {
    void onComplete();
}
