package com.cylanex.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Up to three option wheels side by side (layout yc_widget_option_wheel_view). Only the first
 * wheel is shown until more are used; the style setters apply to all three.
 */
public class OptionWheelView extends LinearLayout {

    public static class Result {
        public int index1 = -1;
        public int index2 = -1;
        public int index3 = -1;
    }

    private WheelView firstWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;
    private ArrayWheelAdapter<?> firstAdapter;

    public OptionWheelView(Context context) {
        this(context, null);
    }

    public OptionWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_widget_option_wheel_view"), this, true);
        firstWheel = ResHelper.findViewById(this, "wheel_option_first");
        secondWheel = ResHelper.findViewById(this, "wheel_option_second");
        thirdWheel = ResHelper.findViewById(this, "wheel_option_third");
        secondWheel.setVisibility(GONE);
        thirdWheel.setVisibility(GONE);
    }

    public OptionWheelView setTextSize(float size) {
        firstWheel.setTextSize(size);
        secondWheel.setTextSize(size);
        thirdWheel.setTextSize(size);
        return this;
    }

    public OptionWheelView setLineSpacingMultiplier(float multiplier) {
        firstWheel.setLineSpacingMultiplier(multiplier);
        secondWheel.setLineSpacingMultiplier(multiplier);
        thirdWheel.setLineSpacingMultiplier(multiplier);
        return this;
    }

    public OptionWheelView setTextColor(int color) {
        firstWheel.setTextColor(color);
        secondWheel.setTextColor(color);
        thirdWheel.setTextColor(color);
        return this;
    }

    public OptionWheelView setTextColorHint(int color) {
        firstWheel.setTextColorHint(color);
        secondWheel.setTextColorHint(color);
        thirdWheel.setTextColorHint(color);
        return this;
    }

    public OptionWheelView setDividerColor(int color) {
        firstWheel.setDividerColor(color);
        secondWheel.setDividerColor(color);
        thirdWheel.setDividerColor(color);
        return this;
    }

    /**
     * Fills the first wheel; a null list shows an empty wheel.
     */
    public <T> void setAdapter(List<T> firstItems) {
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
        result.index1 = firstWheel.getCurrentItem();
        return result;
    }
}
