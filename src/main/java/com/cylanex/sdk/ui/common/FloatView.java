package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * The content of the float window: the SDK icon (layout yc_widget_float_window).
 */
public class FloatView extends FrameLayout {

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_widget_float_window"), this, true);
        setClickable(true);
    }
}
