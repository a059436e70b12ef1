/*
 * Wraps a TTImage and protects callers from a null image. Each getter returns 0, an empty string
 * or false when no image was given, and otherwise forwards to the wrapped image.
 */
package com.ss.union.sdk.ad.bean;

import com.bytedance.sdk.openadsdk.TTImage;

public class LGImage {

    private TTImage ttImage;

    public LGImage(TTImage image) {
        this.ttImage = image;
    }

    public int getHeight() {
        if (ttImage == null) {
            return 0;
        }
        return ttImage.getHeight();
    }

    public int getWidth() {
        if (ttImage == null) {
            return 0;
        }
        return ttImage.getWidth();
    }

    public String getImageUrl() {
        if (ttImage == null) {
            return "";
        }
        return ttImage.getImageUrl();
    }

    public boolean isValid()  {
        if (ttImage == null) {
            return false;
        }
        return ttImage.isValid();
    }
}
