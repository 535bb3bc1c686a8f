/*
 * Delivers an AuthResult, which carries the real name and ID card fields.
 */
package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/**
 * 实名认证信息回调，每次登录完成后回调
 */
public interface OnRealNameAuthCallbacks {
    void onResult(AuthResult result);
}
