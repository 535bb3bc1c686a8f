package com.cylanex.sdk.ui.message;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.ui.message.callback.OnMessageListChangedCallbacks;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the message-list pages and the unread notice count. The count the notice list reports
 * after each fetch goes to the one state listener (the menu's tab badge).
 */
public final class MessageDispatcher {
    /**
     * volatile lets the unlocked first check see a fully built instance.
     */
    private static volatile MessageDispatcher instance;

    /**
     * A set, so registering the same callbacks twice keeps one entry.
     */
    private final CopyOnWriteArraySet<OnMessageListChangedCallbacks> listCallbacks = new CopyOnWriteArraySet<>();
    private OnConsumer<Integer> onNoticeStateCallback;
    private int unreadNoticeTotal;

    private MessageDispatcher() {
    }

    public static MessageDispatcher with() {
        if (null == instance) {
            synchronized (MessageDispatcher.class) {
                if (null == instance) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    public void register(OnMessageListChangedCallbacks callbacks) {
        // A null callbacks object is ignored.
        if (null != callbacks) listCallbacks.add(callbacks);
    }

    public void unregister(OnMessageListChangedCallbacks callbacks) {
        listCallbacks.remove(callbacks);
    }

    /**
     * Set by the menu; it receives the last known unread count at once and every new one after.
     */
    public void setOnNoticeStateCallback(OnConsumer<Integer> callback) {
        // There is only one listener. Setting a new one replaces the old, and null removes it.
        this.onNoticeStateCallback = callback;
        if (null != callback) callback.accept(unreadNoticeTotal);
    }

    /**
     * @param total     all notices
     * @param readTotal notices already read (the server's readTotal)
     */
    public void notifyNoticeState(int total, int readTotal) {
        // Clamped at 0: total 10 with readTotal 3 gives 7, and total 5 with readTotal 7 gives 0.
        unreadNoticeTotal = Math.max(0, total - readTotal);
        if (null != onNoticeStateCallback) onNoticeStateCallback.accept(unreadNoticeTotal);
    }
}
