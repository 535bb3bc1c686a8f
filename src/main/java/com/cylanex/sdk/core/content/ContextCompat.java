/*
 * Returns the drawable for a resource id by calling Context.getDrawable directly.
 */
package com.cylanex.sdk.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
