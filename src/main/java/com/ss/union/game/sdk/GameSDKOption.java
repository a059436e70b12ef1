/*
 * Holds config values the server sends at init. parse reads the two minor-level strings;
 * SplashAdConfig reads its own JSON, VideoConfig's parse reads nothing, and VideoShareConfig only
 * holds fields.
 */
package com.ss.union.game.sdk;

import org.json.JSONObject;

/**
 * The options the server's config hands to the SDK at init.
 */
public class GameSDKOption {
    public String primaryMinorLevel;
    public String secondaryMinorLevel;

    static GameSDKOption parse(JSONObject data) {
        GameSDKOption option = new GameSDKOption();
        // optString with a null fallback leaves the level null when the key is absent.
        option.primaryMinorLevel = data.optString("primary_minor_level", null);
        option.secondaryMinorLevel = data.optString("secondary_minor_level", null);
        return option;
    }

    public static class VideoConfig {
        public void parse(JSONObject json) {
        }
    }

    public static class SplashAdConfig {
        public enum Group {A, B1, B2, B3}

        private boolean showSplashAd;
        private Group group = Group.A;
        public int intervalTimes;

        public void parse(JSONObject json) {
            showSplashAd = json.optBoolean("show_splash_ad");
            intervalTimes = json.optInt("interval_times");
            try {
                // An unknown name falls back to A: "C" makes valueOf throw
                // IllegalArgumentException, caught below; an absent key also gives "A".
                group = Group.valueOf(json.optString("group", "A"));
            } catch (IllegalArgumentException e) {
                group = Group.A;
            }
        }

        public boolean isShowSplashAd() {
            return showSplashAd;
        }

        public Group getGroup() {
            return group;
        }
    }

    public static class VideoShareConfig {
        public int shareVideoId;
        public int showCount;
        public String shareVideoUrl;
        public String shareCoverImage;
    }
}
