package com.ss.union.sdk.ad.views;

import com.bytedance.sdk.openadsdk.TTAdDislike;

/** The dislike dialog of a native ad. */
public class LGAdDislike {
    private TTAdDislike adDislike;

    public LGAdDislike(TTAdDislike adDislike) {
        this.adDislike = adDislike;
    }
}
