/*
 * Shows a notice title and loads a link into a WebView inside a centred dialog whose size follows
 * screen orientation. initView wires the buttons and configures the WebView, and initData sizes
 * the window and reads the title and link from the arguments. The size is recomputed on resume and
 * on every configuration change.
 */
package com.cylanex.sdk.ui.notice;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;

public class GameNoticeDialog extends BaseDialogFragment {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_LINK = "link";

    private TextView tvTitle;
    private WebView wvContent;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_game_notice";
    }

    @Override
    protected void initView(View view) {
        tvTitle = findViewById(view, "xt_tv_title");
        wvContent = findViewById(view, "xt_tv_content");

        // The cancel and submit buttons both just dismiss the dialog.
        findViewById(view, "xt_tv_confirm_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNoticeDialog.this.dismiss();
            }
        });

        findViewById(view, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNoticeDialog.this.dismiss();
            }
        });

        // The wide viewport with overview mode fits the page to the dialog width, no-cache reloads
        // the notice on every open, and zoom is turned off entirely.
        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        wvContent.setHorizontalScrollBarEnabled(false);
        wvContent.setVerticalScrollBarEnabled(false);
        wvContent.setScrollbarFadingEnabled(false);
        wvContent.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        wvContent.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        setDialogWindowSize(this.getResources().getConfiguration());
        // Bundle.EMPTY avoids a null check when no arguments were given; the title and link are
        // then null and nothing is loaded.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;

        tvTitle.setText(bundle.getString(EXTRA_TITLE));
        String link = bundle.getString(EXTRA_LINK);
        // With an empty link the WebView stays blank and only the title is shown.
        if (TextHelper.isNotEmpty(link)) {
            wvContent.loadUrl(link);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing again here covers the case where setDialogWindowSize returned early because
        // getDialog() was still null during initData.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig){
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();
        if (window != null) {
            // In portrait the dialog is square. With a 1080-wide screen, w = 810, giving 810×810.
            // In landscape on a 2400×1080 screen, w = 1200 and h = 918, and intValue truncates any
            // fraction.
            double widthScale = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.5;
            int w = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), widthScale).intValue();
            int h = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenHeight(), 0.85f).intValue();

            int nh = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? w : h;
            window.setLayout(w, nh);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
