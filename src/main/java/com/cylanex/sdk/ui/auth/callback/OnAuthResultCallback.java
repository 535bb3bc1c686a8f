/*
 * Receives a login page's outcome: the account and AuthType, or a code and message.
 */
package com.cylanex.sdk.ui.auth.callback;

import com.cylanex.sdk.ui.auth.AuthType;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 登录页的登录结果。失败码：-1 网络异常，-2 保存失败，101 取消登录，其余为服务端返回码。
 */
public interface OnAuthResultCallback {
    void onAuthSuccess(Account account, AuthType type);

    void onAuthFailure(int code, String msg);
}
