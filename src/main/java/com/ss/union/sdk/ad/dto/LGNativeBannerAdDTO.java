package com.ss.union.sdk.ad.dto;

/** A native banner ad request: how many ads to load. */
public class LGNativeBannerAdDTO extends LGBaseConfigAdDTO {
    public int requestAdCount = 1;

    public LGNativeBannerAdDTO() {
        type = Type.TYPE_BANNER;
    }
}
