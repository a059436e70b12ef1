/*
 * Keeps only the user data string; every other builder setter drops its argument, and build
 * returns the builder's one instance.
 */
package com.bytedance.msdk.api;

/** Stand-in for the mediation SDK's settings (outside code): the builder the project calls; keeps the user data. */
public class TTAdConfig {
    private String data;

    public String getData() {
        return data;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder setPublisherDid(String did) {
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder isPanglePaid(boolean paid) {
            return this;
        }

        public Builder openDebugLog(boolean open) {
            return this;
        }

        public Builder usePangleTextureView(boolean use) {
            return this;
        }

        public Builder setPangleTitleBarTheme(int theme) {
            return this;
        }

        public Builder allowPangleShowNotify(boolean allow) {
            return this;
        }

        public Builder allowPangleShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder setPangleDirectDownloadNetworkType(int... types) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
