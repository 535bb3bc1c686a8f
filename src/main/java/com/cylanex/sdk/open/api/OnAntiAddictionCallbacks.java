/*
 * A single hook with no arguments, so it carries no data.
 */
package com.cylanex.sdk.open.api;

/**
 * 防沉迷回调
 */
public interface OnAntiAddictionCallbacks {
    void onAntiAddiction();
}
