/*
 * Wraps one WheelView inflated from a layout resource and exposes its styling, its adapter and its
 * selection. Each styling setter passes its value straight to the wheel and returns this, so calls
 * can be chained. setAdapter wraps a list in an ArrayWheelAdapter, and getSelectedResultIndex
 * copies the wheel's current index into a new Result.
 */
package com.cylanex.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * One option wheel (layout yc_widget_option_wheel_view).
 */
public class OptionWheelView extends LinearLayout {

    /**
     * Holds the picked index. The -1 default survives only in a Result that getSelectedResultIndex
     * never filled, because the wheel clamps its index to 0 or more.
     */
    public static class Result {
        public int index1 = -1;
    }

    private WheelView firstWheel;
    /**
     * Null until setAdapter runs, and firstAdapter() returns it as it is.
     */
    private ArrayWheelAdapter<?> firstAdapter;

    public OptionWheelView(Context context) {
        this(context, null);
    }

    public OptionWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_widget_option_wheel_view"), this, true);
        firstWheel = ResHelper.findViewById(this, "wheel_option_first");
    }

    public OptionWheelView setTextSize(float size) {
        firstWheel.setTextSize(size);
        return this;
    }

    public OptionWheelView setLineSpacingMultiplier(float multiplier) {
        firstWheel.setLineSpacingMultiplier(multiplier);
        return this;
    }

    public OptionWheelView setTextColor(int color) {
        firstWheel.setTextColor(color);
        return this;
    }

    public OptionWheelView setTextColorHint(int color) {
        firstWheel.setTextColorHint(color);
        return this;
    }

    public OptionWheelView setDividerColor(int color) {
        firstWheel.setDividerColor(color);
        return this;
    }

    /**
     * Fills the first wheel; a null list shows an empty wheel.
     */
    public <T> void setAdapter(List<T> firstItems) {
        // The wheel keeps its previous index, clamped to the new list's last item, so a shorter
        // list moves the selection to its end.
        firstAdapter = new ArrayWheelAdapter<>(firstItems);
        firstWheel.setAdapter(firstAdapter);
    }

    public ArrayWheelAdapter<?> firstAdapter() {
        return firstAdapter;
    }

    public WheelView getFirstWheelView() {
        return firstWheel;
    }

    public Result getSelectedResultIndex() {
        Result result = new Result();
        // An empty wheel reports 0 here, not -1.
        result.index1 = firstWheel.getCurrentItem();
        return result;
    }
}
