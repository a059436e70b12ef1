package com.ss.union.sdk.ad.dto;

import android.content.Context;

/** What a game asks of an ad: where, which code id, and how it is laid out. */
public class LGBaseConfigAdDTO {
    public Context context;
    public String codeID;
    public boolean supDeekLink = true;
    public int videoPlayOrientation = 1;
    public boolean isExpressAd;
    public ExpectedImageSize expectedImageSize = new ExpectedImageSize();
    public Type type = Type.TYPE_FEED;

    public static class ExpectedImageSize {
        public int width;
        public int height;
    }

    public enum Type {
        TYPE_BANNER(1), TYPE_FEED(2), TYPE_REWARD_VIDEO(3);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
