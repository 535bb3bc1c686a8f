/*
 * Names the kinds of message lists; NOTICE is the only one.
 */
package com.cylanex.sdk.ui.message.callback;

/**
 * 消息类型
 */
public enum MessageType {
    NOTICE
}
