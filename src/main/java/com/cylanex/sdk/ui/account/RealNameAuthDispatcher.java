/*
 * Holds a single game callback for the whole process and forwards login real-name results to it.
 * notifyResult reads the current callback once and posts its onResult through TaskControllerImpl.
 * When no callback is set, the result is dropped without any effect.
 */
package com.cylanex.sdk.ui.account;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.data.AuthResult;

/**
 * Hands the real-name result of every completed login to the game. One slot: each set replaces
 * the previous callback, null clears it.
 */
public final class RealNameAuthDispatcher {
    /**
     * Volatile plus the double check under the class lock makes with() create exactly one
     * instance, even when first called from several threads.
     */
    private static volatile RealNameAuthDispatcher instance;
    private volatile OnRealNameAuthCallbacks callbacks;

    private RealNameAuthDispatcher() {
    }

    public static RealNameAuthDispatcher with() {
        if (null == instance) {
            synchronized (RealNameAuthDispatcher.class) {
                if (null == instance) {
                    instance = new RealNameAuthDispatcher();
                }
            }
        }
        return instance;
    }

    public void setCallbacks(OnRealNameAuthCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void notifyResult(final AuthResult result) {
        // Read once into a local, so a later replace or clear cannot change which callback this
        // posted task calls.
        final OnRealNameAuthCallbacks target = callbacks;
        if (null == target) return;
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                target.onResult(result);
            }
        });
    }
}
