/*
 * Draws items as text rows centered on a pixel offset, scrollPosition, where item i sits in the
 * middle when the offset equals i times the row height. A drag changes the offset directly, and a
 * release starts a Scroller fling whose end is rounded to a whole row. computeScroll copies the
 * Scroller's position into the offset on each frame, derives the selected index from it, and fires
 * the listener when that index changes. setCurrentItem sets index and offset together without
 * firing it.
 */
package com.cylanex.sdk.core.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

/**
 * A vertical, non-cyclic picker wheel: five rows, the middle one between two divider lines is the
 * selected item. Drag or fling, then it snaps to the nearest item.
 */
public class WheelView extends View {
    /**
     * The measured height leaves room for this many rows. onDraw uses half of it, 2, to reach from
     * the center row to the edge rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float textSize;
    private float lineSpacingMultiplier = 2f;
    private int textColor = Color.parseColor("#F9F9F9");
    private int textColorHint = Color.parseColor("#8a8a8a");
    private int dividerColor = Color.parseColor("#8a8a8a");
    private String label = "";
    /**
     * Scroll position in pixels; item i is selected at i * itemHeight.
     */
    private int scrollPosition;
    /**
     * The index last set by setCurrentItem or last derived in computeScroll.
     */
    private int selectedIndex;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Keeps the old selection, clamped to the new last index, or 0 when the list is empty.
        setCurrentItem(Math.min(selectedIndex, Math.max(0, getCount() - 1)));
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        // Stops any fling first, or computeScroll would overwrite the new offset on the next
        // frame.
        scroller.forceFinished(true);
        selectedIndex = Math.max(0, Math.min(index, Math.max(0, getCount() - 1)));
        scrollPosition = selectedIndex * itemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        // The row height depends on the text size, so the offset is recomputed to keep the same
        // item centered. Layout is requested because the measured height depends on the row
        // height.
        scrollPosition = selectedIndex * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        scrollPosition = selectedIndex * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextColorHint(int color) {
        textColorHint = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /**
     * Text drawn after every item, such as "年".
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // At least 1 pixel, so the divisions by row height in onDraw and computeScroll never
        // divide by zero. For example, 16sp at a scaled density of 3 is 48px, and times 2 gives a
        // 96px row.
        return Math.max(1, (int) (textSize * lineSpacingMultiplier));
    }

    private int maxScroll() {
        return Math.max(0, getCount() - 1) * itemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding, e.g. 5 × 96 = 480px, unless the parent's spec forces
        // another height.
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(dividerColor);
        paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Shifts the baseline so the glyphs are centered vertically on each row's y.
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        int count = getCount();
        // One extra row past each edge is drawn so rows sliding into view are painted. With offset
        // 250 and 96px rows, 250/96 = 2, so rows 0 (clamped from -1) to 5 are drawn, capped at the
        // last item.
        int first = Math.max(0, scrollPosition / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(count - 1, scrollPosition / itemHeight + VISIBLE_ITEMS / 2 + 1);
        // Highlights the row closest to the center: round(250/96 = 2.6) gives row 3 in the
        // example.
        int nearest = Math.round(scrollPosition / (float) itemHeight);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollPosition;
            paint.setColor(i == nearest ? textColor : textColorHint);
            canvas.drawText(String.valueOf(adapter.getItem(i)) + label, centerX, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel declines the touch, so the touch goes to views behind it.
        if (getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers y and raises the offset. The result is clamped
                // between the first and last item.
                scrollPosition = (int) Math.max(0, Math.min(maxScroll(), scrollPosition + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. It is negated for the fling because the offset
                // moves against the finger. The tracker is released here and obtained again on the
                // next touch.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                scroller.fling(0, scrollPosition, 0, -velocity, 0, 0, 0, maxScroll());
                // Snap to the item nearest to where the fling ends.
                int itemHeight = itemHeight();
                // Example: a fling ending at 250 with 96px rows rounds to row 3, so the fling ends
                // at 288.
                int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                scroller.setFinalY(Math.max(0, Math.min(maxScroll(), end)));
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, copy its position and ask for another frame, returning until it
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrY();
            postInvalidateOnAnimation();
            if (!scroller.isFinished()) {
                return;
            }
        }
        // This step also runs on each frame of a drag, since the scroller is stopped then, so the
        // index and the listener follow the finger row by row.
        int index = Math.max(0, Math.min(getCount() - 1, Math.round(scrollPosition / (float) itemHeight())));
        if (scroller.isFinished() && index != selectedIndex && getCount() > 0) {
            selectedIndex = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }
}
