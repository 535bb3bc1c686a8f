/*
 * Receives the secondary-account list dialog's actions: switch account, add an account, log in by
 * uid.
 */
package com.cylanex.sdk.ui.auth.callback;

/**
 * 小号列表弹框的操作
 */
public interface OnSecondaryAccountListCallback {
    void onSwitcherAccount();

    void onAddSecondaryAccount();

    void onLoginSecondaryAccount(String uid);
}
