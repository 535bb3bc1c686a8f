/*
 * Looks up resource ids by name through Resources.getIdentifier in the app's own package. A null
 * context or empty name short-circuits to 0, and the view and drawable lookups turn 0 into null.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 按名称查找资源，未找到时返回 0（或 null）
 */
public final class ResHelper {

    private ResHelper() {
    }

    public static int getIdentifier(Context context, String name, String type) {
        if (context == null || TextHelper.isEmpty(name)) {
            return 0;
        }
        // Searches context.getPackageName(), so resources of other packages are not found here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View root, String idName) {
        if (root == null) {
            return null;
        }
        int id = getId(root.getContext(), idName);
        // The unchecked cast is checked only where the caller uses the result, so a wrong T fails
        // there with ClassCastException.
        return id == 0 ? null : (T) root.findViewById(id);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : context.getDrawable(id);
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * 样式名含点号（如 YCSDK.AppTheme.ThemeOverlay.AlertDialog），找不到时再按下划线名查找
     */
    public static int getStyle(Context context, String name) {
        int id = getIdentifier(context, name, "style");
        if (id == 0 && name != null) {
            // The second try uses the underscore form, e.g. YCSDK.AppTheme becomes YCSDK_AppTheme;
            // a null name skips it and returns 0.
            id = getIdentifier(context, name.replace('.', '_'), "style");
        }
        return id;
    }
}
