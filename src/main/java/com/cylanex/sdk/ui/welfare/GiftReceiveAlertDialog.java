/*
 * A dialog that shows a claimed gift key as highlighted HTML text. Tapping its button passes the
 * key to TextHelper.plainText, whose callback toasts and then dismisses the dialog. The key
 * arrives only through the arguments built by toBundle. The window is resized to a share of the
 * screen width during initData, on resume and on each configuration change.
 */
package com.cylanex.sdk.ui.welfare;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;

public class GiftReceiveAlertDialog extends BaseDialogFragment {

    private static final String EXTRA_GIFT_KEY = "gift_key";

    /**
     * Callers set the result as the fragment arguments, and initData reads it back under the same
     * key.
     */
    public static Bundle toBundle(final String giftKey) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GIFT_KEY, giftKey);
        return bundle;
    }

    private TextView gift_code;
    private TextView xt_gift_receive;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_gift_receive_alert";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View rootView) {
        gift_code = findViewById(rootView, "xt_gift_code");
        xt_gift_receive = findViewById(rootView, "xt_gift_receive");
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        // If the arguments or the key are missing, the dialog falls back to an empty key instead
        // of failing.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final String key = bundle.getString(EXTRA_GIFT_KEY, "");

        String text = "礼包码 <font color='#0FC8C8'>" + key + "</font>";
        gift_code.setText(TextHelper.fromHtml(text));

        ViewHelper.setSingleClick(xt_gift_receive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(key, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("礼包码复制成功!");
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is repeated here. setDialogWindowSize does nothing while getDialog returns null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * The width is 70% of screenWidthDp in portrait and 40% otherwise, and it is converted to
     * pixels before use; for example, 360 dp in portrait gives 252 dp. The height wraps its
     * content.
     */
    private void setDialogWindowSize(Configuration config) {
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        if (window != null) {
            int w = 0;
            int h = WindowManager.LayoutParams.WRAP_CONTENT;

            boolean isPort = config.orientation == Configuration.ORIENTATION_PORTRAIT;
            w = (int) (config.screenWidthDp * (isPort ? 0.7f : 0.4f));

            window.setLayout(DisplayHelper.dp2px(getActivity(), w), h);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

}
