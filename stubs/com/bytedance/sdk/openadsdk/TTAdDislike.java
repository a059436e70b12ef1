package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad network SDK's dislike dialog (outside code): its callback type. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
