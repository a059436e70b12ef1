package com.ss.union.sdk.base.config;

import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdk;

/**
 * What the game's configuration leaves out of the account pages.
 */
public class SdkConfig {

    /**
     * The Douyin and SMS options (and the page that lists the open-platform ways) need an open
     * platform client key; without one the pages hide them.
     */
    public static boolean shouldHideOptions() {
        GameSdk sdk = GameSdk.getInstance();
        return sdk == null || (TextUtils.isEmpty(sdk.getClientKey()) && TextUtils.isEmpty(sdk.getDouyinClientKey()));
    }
}
