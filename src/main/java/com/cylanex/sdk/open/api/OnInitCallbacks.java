/*
 * Two init outcomes: success with no data, or failure with a message.
 */
package com.cylanex.sdk.open.api;

/**
 * SDK初始化结果回调
 */
public interface OnInitCallbacks {
    void onInitSuccess();

    void onInitFailure(String msg);
}
