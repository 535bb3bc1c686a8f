/*
 * Declares the events a cashier web page reports back: load start and finish, the hand-off to a
 * third-party payment app, and the payment result.
 */
package com.cylanex.sdk.ui.pay.callback;

import android.webkit.WebView;

/**
 * 收银台页面的事件：页面开始/结束加载、跳转第三方支付应用、支付结果（0 失败，1 成功）。
 */
public interface OnWebPayCallbacks {

    void onStart(WebView view, String url);

    void onFinished(WebView view, String url);

    boolean onStartThirdPayApplication(String url, String appTips);

    void onPayResult(int state);
}
