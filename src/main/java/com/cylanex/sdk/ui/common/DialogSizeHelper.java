/*
 * Sizes and styles a dialog window. The width is a fraction of the screen width, chosen by
 * orientation and converted from dp to px. The height wraps the content, the window is centred,
 * and its background is made transparent. The dialogs call it from initData, onResume and
 * onConfigurationChanged so the size follows rotation.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * 弹框窗口尺寸，同 AuthSwitchDialog.setDialogWindowSize：宽为屏宽的给定比例（竖屏/横屏），高随内容，居中，透明背景
 */
public final class DialogSizeHelper {
    private DialogSizeHelper() {
    }

    public static void apply(Activity activity, Dialog dialog, Configuration config, float portraitWidth, float landscapeWidth) {
        // This returns without effect while the dialog or its window does not exist yet, or when
        // no activity is attached.
        if (dialog == null || activity == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        // In portrait, screenWidthDp 360 with 0.7 gives 252 dp. In landscape, 800 with 0.4 gives
        // 320 dp. The int cast drops any fraction. Any orientation other than portrait uses the
        // landscape ratio.
        float width = config.screenWidthDp * (isPortrait ? portraitWidth : landscapeWidth);
        window.setLayout(DisplayHelper.dp2px(activity, (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }
}
