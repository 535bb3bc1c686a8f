package com.cylanex.sdk.ui.auth;

import android.app.Dialog;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * 登录流程弹框的窗口尺寸，同 AuthSwitchDialog.setDialogWindowSize：竖屏宽70%、横屏宽40%，居中，透明背景
 */
final class AuthDialogSize {
    private AuthDialogSize() {
    }

    static void apply(Activity activity, Dialog dialog, Configuration newConfig) {
        if (dialog == null || activity == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window != null) {
            final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            final float widthPercent = isPortrait ? 0.7f : 0.4f;
            final Number width = newConfig.screenWidthDp * widthPercent;
            window.setLayout(DisplayHelper.dp2px(activity, width.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
