/*
 * Lets window content draw under a coloured or transparent status bar. The window paints the
 * system bar background itself, and the decor view is laid out full-screen while keeping stable
 * insets.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类：内容绘制到状态栏下方
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static void translucent(Activity activity) {
        translucent(activity.getWindow(), Color.TRANSPARENT);
    }

    public static void translucent(Window window, int statusBarColor) {
        if (window == null) {
            return;
        }
        // setStatusBarColor only takes effect with the translucent flag cleared and the
        // bar-background flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(statusBarColor);
    }
}
