package com.ss.union.sdk.base.config;

/**
 * Switches of the SDK's pages.
 */
public class SdkConfig {

    /** Whether the bind and switch pages hide their Douyin and SMS options: no setting hides them. */
    public static boolean shouldHideOptions() {
        return false;
    }
}
