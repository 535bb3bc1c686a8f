/*
 * Callback told which message type's list has changed.
 */
package com.cylanex.sdk.ui.message.callback;

/**
 * 消息列表变化回调
 */
public interface OnMessageListChangedCallbacks {
    void onMessageListChanged(MessageType type);
}
