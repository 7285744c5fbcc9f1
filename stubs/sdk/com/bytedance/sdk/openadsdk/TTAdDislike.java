package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad SDK's "not interested" menu. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
