/*
 * A single hook with no arguments, reporting only that it fired.
 */
package com.cylanex.sdk.open.api;

/**
 * 退出游戏回调
 */
public interface OnExitGameCallbacks {
    void onCallback();
}
