/*
 * Two outcomes with no data: the agreement is either granted or denied.
 */
package com.cylanex.sdk.open.api;

/**
 * 权限与隐私协议授权结果回调
 */
public interface OnAuthorizeCallbacks {
    void onGranted();

    void onDenied();
}
