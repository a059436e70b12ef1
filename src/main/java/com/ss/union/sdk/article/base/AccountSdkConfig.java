package com.ss.union.sdk.article.base;

/**
 * Settings handed to the account SDK at init; none beyond its defaults.
 */
class AccountSdkConfig {
    static final String CONFIG_JSON = "{}";
}
