package com.bytedance.sdk.openadsdk;

/** Stand-in: whether an ad is loaded to show now or ahead of time. */
public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
