package com.cylanex.sdk.ui.common;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * Shows the privacy policy. It can only be left through confirm, which runs the listener (the
 * callers then open a new permission prompt) and closes.
 */
public class PrivacyPolicyDialog extends BaseDialogFragment {
    private View.OnClickListener onConfirmListener;

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_privacy_policy";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "xt_privacy_policy_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration config) {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        float width = config.screenWidthDp * (isPortrait ? 0.85f : 0.55f);
        float height = config.screenHeightDp * (isPortrait ? 0.6f : 0.8f);
        window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), DisplayHelper.dp2px(getActivity(), (int) height));
        window.setGravity(Gravity.CENTER);
    }
}
