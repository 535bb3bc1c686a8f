/*
 * Converts dp to pixels and reads screen and status bar sizes. Screen sizes come from the
 * application context's display metrics, or from the system resources' metrics when
 * ApplicationWrapper has no context.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

/**
 * 屏幕尺寸工具类
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 当前方向下的屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * 当前方向下的屏幕高度（像素）
     */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Identifier 0 means the platform dimen was not found, so the height is reported as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics() {
        Context context = ApplicationWrapper.context();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
