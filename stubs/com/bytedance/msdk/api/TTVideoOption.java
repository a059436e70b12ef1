package com.bytedance.msdk.api;

/** Stand-in for the mediation SDK's video settings (outside code): the builder the project calls. */
public class TTVideoOption {
    public static class Builder {
        public Builder setGDTExtraOption(GDTExtraOption extraOption) {
            return this;
        }

        public Builder setAdmobAppVolume(float volume) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public TTVideoOption build() {
            return new TTVideoOption();
        }
    }
}
