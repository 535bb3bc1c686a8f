/*
 * Draws a pill-shaped progress bar centered vertically in its bounds. First comes a dark track,
 * twice the radius tall, across the full width. Then comes an accent fill whose width is progress
 * percent of the right bound. A fill at least one diameter wide is drawn as a rounded rectangle; a
 * narrower one is drawn as a segment of the left cap plus a rectangle.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cylanex.sdk.core.util.DisplayHelper;

public class ProgressDrawable extends Drawable {
    private Rect mBound;
    /**
     * Percent on a 0 to 100 scale with no clamping. Setting it does not call invalidateSelf.
     */
    private int progress = 1;
    /**
     * Raw pixels until setRadius converts a dp value.
     */
    private int radius = 10;
    private final int progressFirstColor = Color.parseColor("#383838");
    private final int progressTwoColor = Color.parseColor("#ffb500");
    private final Paint paint;

    public ProgressDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRadius(Context context, int radius) {
        this.radius = DisplayHelper.dp2px(context, radius);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // draw reads this stored Rect, so bounds must be set before the first draw.
        this.mBound = bounds;
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // right and bottom serve as width and height, which treats the bounds as starting at 0,0.
        int width = mBound.right;
        int h = mBound.bottom;
        int mid = h / 2;
        int top = mid - radius;
        int bottom = mid + radius;
        paint.setColor(progressFirstColor);
        RectF rect = new RectF(0, top, width, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(progressTwoColor);
        // With right 300 and progress 50, the fill is 150 px wide.
        int progressWidth = mBound.right * progress / 100;
        // 半圆
        if (progressWidth >= radius * 2) {
            rect = new RectF(0, top, progressWidth, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            int w = Math.min(progressWidth, radius);
            // With radius 10 and fill 5, w is 5 and rate is 90*50/100=45, so the arc starts at
            // 135° and sweeps 90°. At w=10, rate is 90 and the whole left half-circle fills.
            int rate = 90 * (w * 100 / radius) / 100;
            rect = new RectF(0, top, this.radius * 2, bottom);
            canvas.drawArc(rect, 180 - rate, rate * 2, false, paint);
            // Past the radius, a rectangle runs from the cap's center to the fill edge.
            if (progressWidth > this.radius) {
                rect = new RectF(radius, top, progressWidth, bottom);
                canvas.drawRect(rect, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
