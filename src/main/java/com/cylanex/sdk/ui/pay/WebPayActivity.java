/*
 * Shows a payment page inside a WebView and reports one pay result to PayDispatcher before
 * closing. The launcher packs HTML snippets and a pay mode with toBundle, and initData reads them
 * back and loads the HTML. WebPayClient forwards page events and hands wallet-app schemes to
 * onStartThirdPayApplication. The page reports its outcome through JsApiCallback, which stores the
 * code in the static resultCode. payResConfirm, the back key, a finished login.html page or
 * missing parameters then call onPayResult, which notifies the dispatcher and finishes.
 */
package com.cylanex.sdk.ui.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanex.sdk.core.base.BaseActivity;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.pay.callback.OnWebPayCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPayActivity extends BaseActivity implements OnWebPayCallbacks {

    /**
     * Intent extra keys that toBundle writes and initData reads back, so both sides must use these
     * same constants.
     */
    private static final String EXTRA_ORDER_PAY_PARAMS = "order_pay_params";
    private static final String EXTRA_ORDER_PAY_MODE = "order_pay_mode";

    /**
     * Values for the pay mode. onPayResult only tests for PLATFORM_COIN_RECHARGE, so GAME_RECHARGE
     * and any other value, including the -1 default, take the game-result path.
     */
    public static final int PLATFORM_COIN_RECHARGE = 1;
    public static final int GAME_RECHARGE = 0;

    private static final String URI_MIME_TYPE = "text/html;charset=utf-8";
    private static final String UTF_8 = "UTF-8";
    /**
     * Last code the page reported through payRes, as a string such as "1". It is static so the
     * static JsApiCallback can write it, and initData clears it for each new order so an earlier
     * result is not reused.
     */
    private static String resultCode;
    private WebView webView;
    private LoadingDialogWrapper loadingDialogWrapper;
    private int orderPayMode;

    /**
     * Builds the extras this activity expects. The list is copied into an ArrayList because
     * putParcelableArrayList only accepts that type.
     */
    public static Bundle toBundle(List<OrderPayUrl> orderPayUrls, int orderPayMode) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ORDER_PAY_MODE, orderPayMode);
        bundle.putParcelableArrayList(EXTRA_ORDER_PAY_PARAMS, new ArrayList<>(orderPayUrls));
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_activity_web_pay";
    }

    @Override
    protected void initView() {
        StatusBarHelper.translucent(this);
        loadingDialogWrapper = LoadingDialogWrapper.create(this);
        MaterialToolBar toolBar = findViewById("web_pay_toolbar");
        toolBar.setTitle("订单支付");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById("web_pay_content");
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);//将图片调整到适合手机屏幕的大小
        webSettings.setJavaScriptEnabled(true);//设置支持Javascript
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);//设置是否支持Zoom放大
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setBuiltInZoomControls(false);//设置是否可缩放
        webSettings.setDisplayZoomControls(false);//设置内置缩放无控件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        //设置WebViewClient,这样我们从第一个网页上点击的链接还是在当前WebView中打开并显示
        webView.setWebViewClient(new WebPayClient(this));
        // Exposes JsApiCallback to page scripts under the name "android", so the pay page calls
        // android.payRes(...) and android.payResConfirm().
        webView.addJavascriptInterface(new JsApiCallback(this), "android");//设置支持与JavaScript交互
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run before initData because initData reads getIntent(); without it a
        // reused activity would reload the old order.
        setIntent(intent);
        initData();
    }

    @Override
    protected void initData() {
        resultCode = null;
        // Missing extras fall back to an empty bundle, which gives mode -1 and a null list and so
        // ends in a failed result below.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : Bundle.EMPTY;
        orderPayMode = extras.getInt(EXTRA_ORDER_PAY_MODE, -1);
        List<OrderPayUrl> payUrls = extras.getParcelableArrayList(EXTRA_ORDER_PAY_PARAMS);
        if (payUrls == null) {
            LogHelper.d("支付参数为空");
            // With no pay parameters, this reports failure (0) and closes without loading
            // anything.
            onPayResult(0);
            return;
        }
        // Each entry's result is wrapped in html tags and loaded as page content with no base URL.
        // Each load replaces the WebView's current content.
        for (int i = 0; i < payUrls.size(); i++) {
            StringBuilder builder = new StringBuilder();
            builder.append("<html>")
                    .append(payUrls.get(i).getResult())
                    .append("</html>");
            webView.loadDataWithBaseURL(null, builder.toString(), URI_MIME_TYPE, UTF_8, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            // The WebView is nulled after destroy so the null checks in onResume and onPause skip
            // it.
            webView = null;
        }
    }

    @Override
    public void onStart(WebView view, String url) {
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
    }

    @Override
    public void onFinished(WebView view, String url) {
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.dismiss();
        }
        // A finished page whose URL contains login.html counts as success (state 1) and closes the
        // activity.
        if (url.contains("login.html")) {
            onPayResult(1);
        }
    }

    @Override
    public boolean onStartThirdPayApplication(String url, String appTips) {
        try {
            LogHelper.d("启动第三方支付应用");
            Intent intent;
            // On API 22 and above the URL is parsed with the android-app scheme flag, which needs
            // that level. Older versions open it as a plain VIEW intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // The intent is limited to browsable targets, and any explicit component or selector
            // is removed, so only an app that accepts the link from a browser can receive it.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.d("启动第三方支付应用异常：" + appTips);
            ToastHelper.show(appTips);
        }
        // Always true, so the WebView never tries to load the app scheme itself, whether or not
        // the launch worked.
        return true;
    }

    @Override
    public void onPayResult(int state) {
        // Sends the state to the recharge listener for mode 1 and to the game listener otherwise,
        // then closes. For example, mode -1 from missing extras goes to notifyResult.
        if (orderPayMode == PLATFORM_COIN_RECHARGE) {
            PayDispatcher.with().notifyRechargeResult(state);
        } else {
            PayDispatcher.with().notifyResult(state);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no page result yet, back asks for confirmation and reports failure (0) only
            // when the user confirms.
            if (TextHelper.isEmpty(resultCode)) {
                new MsgAlertDialog
                        .Builder()
                        .setTitle("提示")
                        .setMessage("确认放弃支付？")
                        .setOnConfirmListener(new View.OnClickListener() {//设置点击了按钮之后的逻辑
                            @Override
                            public void onClick(View v) {
                                onPayResult(0);
                            }
                        })
                        .show(getFragmentManager());
                return false;
            } else {
                // Once the page has reported, back passes the result on: "1" gives 1, and any
                // other code such as "0" gives 0.
                onPayResult(resultCode.equals("1") ? 1 : 0);
            }

        }
        return false;
    }


    /**
     * Bridge object called from page JavaScript. It only records and forwards results, and the
     * activity decides what to do with them.
     */
    static class JsApiCallback {
        private final OnWebPayCallbacks callbacks;

        public JsApiCallback(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * HTML entities are unescaped first, then the text is read as JSON. A missing code reads
         * as 0, so {"code":1} stores "1" and an empty object stores "0". Parse errors are only
         * logged and leave resultCode unchanged.
         */
        @JavascriptInterface
        public void payRes(String content) {

            try {
                String trans = Html.fromHtml(content).toString();
                JSONObject jsonObject = new JSONObject(trans);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                resultCode = String.valueOf(code);
                LogHelper.d("支付结果回调：" + trans + "   code:" + code + "   msg:" + msg);
            } catch (Exception e) {
                LogHelper.d("支付结果回调：转码失败");
            }
        }

        /**
         * Called by the page after payRes. It reports 1 only when the stored code is exactly "1",
         * and 0 otherwise, including when payRes never ran.
         */
        @JavascriptInterface
        public void payResConfirm() {
            if (callbacks != null) {
                callbacks.onPayResult("1".equals(resultCode) ? 1 : 0);
            }
        }
    }

    /**
     * Keeps normal navigation inside the WebView and sends wallet-app, mail and phone links out to
     * other apps through the callbacks.
     */
    private static class WebPayClient extends WebViewClient {
        private final OnWebPayCallbacks callbacks;

        public WebPayClient(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * String overload used on older API levels. It applies the same prefix checks as the
         * request overload below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.d("支付重定向:" + url);
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // The callback returns true, which stops the WebView from loading these non-web
            // schemes. Unmatched URLs fall through to the default handling.
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            }
            if (url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            }
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Request-based overload for newer API levels. A missing request or URL is left to the
         * default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            if (request == null || request.getUrl() == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            String url = request.getUrl().toString();
            LogHelper.d("支付重定向:" + request.getUrl());
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            }
            if (url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            }
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Page start and finish are forwarded so the activity can show and hide its loading dialog
         * and check the finished URL.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callbacks != null) {
                callbacks.onStart(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }

    }
}
