/*
 * Passes the switch outcome as an AuthResult, whose code tells success from failure.
 */
package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/**
 * 子账号切换回调
 */
public interface OnSecondAccountSwitchCallbacks {
    void onSwitched(AuthResult result);
}
