package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * The content of the float window: the SDK icon (layout yc_widget_float_window).
 */
public class FloatView extends FrameLayout {

    public FloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_widget_float_window"), this, true);
        // Clickable, so taps on the icon are taken by this view rather than passing through to
        // what lies under it.
        setClickable(true);
    }
}
