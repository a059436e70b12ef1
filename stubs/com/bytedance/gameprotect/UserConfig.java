/*
 * Holds only the app id; region, sandbox and accountless setters are ignored.
 */
package com.bytedance.gameprotect;

import android.content.Context;

/**
 * Stand-in for the outside game-protect SDK's settings.
 */
public class UserConfig {
    final String appId;

    private UserConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private final String appId;

        public Builder(Context context, String appId) {
            this.appId = appId;
        }

        public Builder setRegion(int region) {
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            return this;
        }

        public Builder setAccountless(boolean accountless) {
            return this;
        }

        public UserConfig build() {
            return new UserConfig(appId);
        }
    }
}
