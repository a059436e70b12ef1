package com.ss.union.sdk.videoshare;

/**
 * Recording settings: LIGHT mode limits a recording to 3 minutes, FULL to 45.
 */
public class ShareConfig {

    public enum ConfigMode {
        LIGHT, FULL
    }

    public static ConfigMode mode = ConfigMode.LIGHT;
}
