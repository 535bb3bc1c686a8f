/*
 * Three login outcomes: an AuthResult, a failure message, or a declined privacy agreement.
 */
package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/**
 * 登录结果回调
 */
public interface OnAuthCallbacks {
    void onLoginSuccess(AuthResult result);

    void onLoginFailure(String msg);

    /**
     * 用户拒绝了权限与隐私协议
     */
    void onDeclinePrivacyAgreement();
}
