package com.cylanex.sdk.ui.auth;

/**
 * 登录方式。name() 存在偏好 "auth_mode" 中并用 valueOf 读回，所以常量名不可更改。
 * APP_AUTH：伴侣应用授权登录；MOBILE：短信验证码登录；ACCOUNT：账号密码登录；QUICK：快速注册（注册页）。
 */
public enum AuthType {
    /**
     * Saved values are names, not ordinals, so reordering does not change what is stored.
     */
    APP_AUTH, MOBILE, ACCOUNT, QUICK
}
