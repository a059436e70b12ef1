package com.ss.union.login.sdk.callback;

import java.util.List;

public interface LGPrivacyPolicyCallback {
    /**
     * Called after the user agreed; returns the permissions the game wants requested.
     */
    List<String> onUserAgree();
}
