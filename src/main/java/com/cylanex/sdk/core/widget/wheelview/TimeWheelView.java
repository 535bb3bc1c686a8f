/*
 * Builds a date picker from three WheelViews: six years ending with the current one, months 1 to
 * 12, and a day wheel that updateDays rebuilds whenever the year or month selection changes.
 * Indexes map to dates by offset: year is firstYear plus the index, the Calendar month is the
 * index itself, and the day is the index plus 1. getTimeInMillis turns that triple into a
 * timestamp.
 */
package com.cylanex.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels (layout yc_widget_time_wheel_view), from five years back up to
 * this year, starting on today. The day wheel follows the chosen year and month.
 */
public class TimeWheelView extends LinearLayout {
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * Year shown at index 0. If this year is Y, it is Y - 5, so index 5 selects Y.
     */
    private final int firstYear;

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_widget_time_wheel_view"), this, true);
        yearWheel = ResHelper.findViewById(this, "wheel_year");
        monthWheel = ResHelper.findViewById(this, "wheel_month");
        dayWheel = ResHelper.findViewById(this, "wheel_day");
        yearWheel.setLabel("年");
        monthWheel.setLabel("月");
        dayWheel.setLabel("日");

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        firstYear = year - 5;
        yearWheel.setAdapter(new ArrayWheelAdapter<>(range(firstYear, year)));
        monthWheel.setAdapter(new ArrayWheelAdapter<>(range(1, 12)));
        yearWheel.setCurrentItem(year - firstYear);
        // Calendar.MONTH counts from zero, as the wheel index does, so month 1 sits at index 0.
        monthWheel.setCurrentItem(today.get(Calendar.MONTH));
        // Runs after year and month are set, so the day list has the right length. It also runs
        // before the day is chosen, because a wheel with no items clamps any index to 0.
        updateDays();
        dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

        // Only year and month get this listener, since only they change how many days the month
        // has.
        WheelView.OnItemSelectedListener onChanged = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        yearWheel.setOnItemSelectedListener(onChanged);
        monthWheel.setOnItemSelectedListener(onChanged);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        // For example, 29 for February of a leap year and 30 for April.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = dayWheel.getCurrentItem();
        dayWheel.setAdapter(new ArrayWheelAdapter<>(range(1, days)));
        // Keeps the day in range: index 30 (the 31st) becomes 29 (the 30th) after a switch to a
        // 30-day month.
        dayWheel.setCurrentItem(Math.min(day, days - 1));
    }

    /**
     * The chosen day at 00:00 local time, in milliseconds.
     */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond fields, so the result is
        // midnight in the default time zone.
        calendar.clear();
        calendar.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        return calendar.getTimeInMillis();
    }
}
