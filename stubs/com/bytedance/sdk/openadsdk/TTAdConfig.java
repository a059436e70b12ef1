/*
 * Each builder setter drops its argument and build() returns an empty config, whereas the SDK's
 * config carries the app id and the other settings into init.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad network SDK's init settings (outside code): the builder the init calls. */
public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder paid(boolean paid) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder data(String data) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }

    // the ad SDK hands its download events to this logger (the stand-in logs none)
    public void setTTDownloadEventLogger(TTDownloadEventLogger logger) {
    }
}
