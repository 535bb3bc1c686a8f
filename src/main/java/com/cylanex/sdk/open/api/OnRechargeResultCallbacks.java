package com.cylanex.sdk.open.api;

/**
 * 支付结果回调，resultCode：0 失败，1 成功
 */
public interface OnRechargeResultCallbacks {
    /**
     * Only 0 and 1 are listed; compare against 1 for success.
     */
    void onResult(int resultCode);
}
