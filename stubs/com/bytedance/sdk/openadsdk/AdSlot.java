/*
 * Keeps only the code id, the two accepted sizes and the ad count; the deep link, orientation,
 * native type, user id, reward and media extra setters drop their arguments, which the SDK's
 * AdSlot keeps.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad network SDK's ad request (outside code): what the project sets on it. */
public class AdSlot {
    private String codeId;
    private int imageWidth;
    private int imageHeight;
    private float expressWidth;
    private float expressHeight;
    private int adCount = 1;

    public String getCodeId() {
        return codeId;
    }

    public int getImgAcceptedWidth() {
        return imageWidth;
    }

    public int getImgAcceptedHeight() {
        return imageHeight;
    }

    public float getExpressViewAcceptedWidth() {
        return expressWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressHeight;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = Math.max(count, 1);
            return this;
        }

        public Builder setNativeAdType(int type) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setRewardName(String name) {
            return this;
        }

        public Builder setRewardAmount(int amount) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
