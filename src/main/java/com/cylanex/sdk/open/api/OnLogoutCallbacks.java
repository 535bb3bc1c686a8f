/*
 * A single hook with no arguments and no account data attached.
 */
package com.cylanex.sdk.open.api;

/**
 * 退出登录回调
 */
public interface OnLogoutCallbacks {
    void onLogout();
}
