/*
 * Receives the resulting Account once a secondary-account login completes.
 */
package com.cylanex.sdk.ui.auth.callback;

import com.cylanex.sdk.ui.data.model.Account;

/**
 * 小号登录完成回调
 */
public interface OnAuthCompletedCallbacks {
    void onAuthCompleted(Account account);
}
