/*
 * Holds the request fields a caller fills in before loading a mediation ad. The defaults are deep
 * links on, orientation 1, the express type, a zero image size and no video options.
 */
package com.ss.union.sdk.ad_mediation.dto;

import android.content.Context;

import com.bytedance.msdk.api.GDTExtraOption;

/** What a game asks of a mediation ad: where, which code id, and how it plays. */
public class UnifyBaseConfigAdDTO {
    public Context context;
    public String codeID;
    public boolean supDeepLink = true;
    public int videoPlayOrientation = 1;
    public ExpectedImageSize expectedImageSize = new ExpectedImageSize();
    public Type type = Type.TYPE_EXPRESS;
    /**
     * Stays null unless the caller sets it.
     */
    public VideoOption videoOption;

    public static class ExpectedImageSize {
        public int width;
        public int height;
    }

    /**
     * Each type carries the integer code that getType returns: 1 for express, 2 for native.
     */
    public enum Type {
        TYPE_EXPRESS(1), TYPE_NATIVE(2);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class VideoOption {
        public GDTExtraOption gdtExtraOption;
        public float adMobAppVolume;
        public boolean muted;

        public GDTExtraOption getGDTExtraOption() {
            return gdtExtraOption;
        }

        public float getAdMobAppVolume() {
            return adMobAppVolume;
        }

        public boolean isMuted() {
            return muted;
        }
    }
}
