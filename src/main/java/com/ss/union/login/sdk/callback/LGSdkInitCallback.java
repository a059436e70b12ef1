/*
 * Told when SDK initialisation succeeds; it has no method for failure.
 */
package com.ss.union.login.sdk.callback;

public interface LGSdkInitCallback {
    void onInitSuccess();
}
