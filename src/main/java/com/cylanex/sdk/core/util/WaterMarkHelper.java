/*
 * Builds a tiled watermark drawable from the caller's text and a fixed default label, then sets it
 * as a view background. setWaterMarkBackground passes the view's context and text to
 * executeGenerateTask, which runs inside a TaskControllerImpl runnable. That runnable sizes a
 * bitmap from the two measured text widths, draws each string twice at a tilt in a diagonal
 * two-by-two layout, and wraps the bitmap in a BitmapDrawable that repeats on both axes. The
 * drawable, or null after an exception, goes to the callback, and view.post applies it on the
 * view's UI thread.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.task.TaskControllerImpl;

/**
 * 水印生成工具类
 */
public class WaterMarkHelper {
    /**
     * Tilt in degrees. Each drawText is wrapped in rotate(-value) and rotate(+value) so that later
     * translations move along the unrotated axes.
     */
    private static final float WATER_MARK_DEFAULT_ROTATE = 33F;
    private static final String WATER_MARK_DEFAULT_TEXT = "示例品牌";
    /**
     * Horizontal gap between the two strings in a row, counted in the bitmap width and in each
     * rightward translation.
     */
    private static final int WATER_MARK_DEFAULT_OFFSET = 30;
    /**
     * Used as vertical spacing: it is added to each downward translation, and it is counted once
     * in the bitmap width.
     */
    private static final int WATER_MARK_DEFAULT_RIGHT = 75;
    /**
     * Counted twice in the bitmap height, giving room above and below the two rows.
     */
    private static final int WATER_MARK_DEFAULT_TOP = 75;
    /**
     * The alpha byte is overwritten by the later setAlpha(80) call, so only the RGB part takes
     * effect.
     */
    private static final int WATER_MARK_TEXT_COLOR = 0x0D333333;

    /**
     * 设置水印背景
     */
    public static void setWaterMarkBackground(final View view, String text) {
        executeGenerateTask(view.getContext(), text, new Callback.Callable<Drawable>() {
            @Override
            public void call(final Drawable result) {
                // A null result means generation threw, and the view's current background is left
                // as it is.
                if (result == null) {
                    return;
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackground(result);
                    }
                });
            }
        });
    }

    /**
     * 执行生成任务
     */
    private static void executeGenerateTask(final Context context, final String text,
                                            final Callback.Callable<Drawable> onGenerateCompletedCallback) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    // 设置画笔
                    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                    textPaint.density = context.getResources().getDisplayMetrics().density;
                    // The same 10 dp size is used for measuring and drawing, so the computed
                    // bitmap size matches the drawn text.
                    float textSize = DisplayHelper.dp2px(context, 10F);
                    textPaint.setTextSize(textSize);
                    int textWidth = (int) textPaint.measureText(text);
                    // The default label shares the tile with the caller's text, so its width is
                    // needed too.
                    int defaultTextWidth = (int) textPaint.measureText(WATER_MARK_DEFAULT_TEXT);
                    // 文本宽高
                    int bitmapWidth = (int) (measurementWidth(defaultTextWidth) + measurementWidth(textWidth) + textSize * 2 + WATER_MARK_DEFAULT_OFFSET + WATER_MARK_DEFAULT_RIGHT);
                    // The width sums the projected widths of both strings, a textSize margin on
                    // each side, the gap and the RIGHT constant. The height is two rows, each the
                    // caller text's projected height plus textSize, plus TOP twice. A 100 px text
                    // projects to 95 by 32.
                    int bitmapHeight = (int) ((measurementHeight(textWidth) + textSize) * 2 + WATER_MARK_DEFAULT_TOP * 2);
                    // 生成bitmap
                    Bitmap waterBit = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
                    // 填充画布
                    Canvas canvas = new Canvas(waterBit);
                    TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                    // 计算屏幕密度
                    paint.density = context.getResources().getDisplayMetrics().density;
                    paint.setColor(WATER_MARK_TEXT_COLOR);
                    paint.setAlpha(80);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setAntiAlias(true);
                    paint.setTextAlign(Paint.Align.LEFT);
                    // 粗体
                    paint.setFakeBoldText(false);
                    // 斜体
                    paint.setTextSkewX(0F);
                    // 文本大小
                    paint.setTextSize(textSize);
                    // The first origin is textSize in from the left and one row down, leaving room
                    // for the tilted text, which rises above its baseline.
                    canvas.translate(textSize, measurementHeight(textWidth) + textSize + WATER_MARK_DEFAULT_RIGHT);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(text, 0, 0, paint);
                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);
                    // Moves right past the caller text's projected width to the top-right slot,
                    // which gets the default label.
                    canvas.translate(measurementWidth(textWidth) + WATER_MARK_DEFAULT_OFFSET + textSize, 0);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(WATER_MARK_DEFAULT_TEXT, 0, 0, paint);
                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);
                    // Moves back to the left column and down one row. The bottom row swaps the
                    // strings, so after REPEAT tiling each string alternates diagonally.
                    canvas.translate(-(measurementWidth(textWidth) + WATER_MARK_DEFAULT_OFFSET + textSize), measurementHeight(textWidth) + textSize + WATER_MARK_DEFAULT_RIGHT);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(WATER_MARK_DEFAULT_TEXT, 0, 0, paint);
                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);
                    canvas.translate(measurementWidth(defaultTextWidth) + WATER_MARK_DEFAULT_OFFSET + textSize, 0);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(text, 0, 0, paint);
                    canvas.save();
                    canvas.restore();
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), waterBit);
                    // Repeating on both axes tiles the small bitmap across the whole view.
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bitmapDrawable.setDither(true);
                    if (onGenerateCompletedCallback != null) {
                        onGenerateCompletedCallback.call(bitmapDrawable);
                    }
                } catch (Exception ex) {
                    // The failure is logged and reported as null so the caller is still notified.
                    ex.printStackTrace();
                    if (onGenerateCompletedCallback != null) {
                        onGenerateCompletedCallback.call(null);
                    }
                }
            }
        });
    }

    /**
     * Approximates sqrt(0.9)·w, about 0.949w. Integer division by 10 truncates before the
     * multiply: w=100 gives 10000/10*9=9000, sqrt 94.87, ceil 95.
     */
    private static int measurementWidth(int textWidth) {
        return (int) Math.ceil(Math.sqrt(textWidth * textWidth / 10 * 9));
    }

    /**
     * Approximates sqrt(0.1)·w, about 0.316w: w=100 gives 1000, sqrt 31.62, ceil 32.
     */
    private static int measurementHeight(int textWidth) {
        return (int) Math.ceil(Math.sqrt(textWidth * textWidth / 10));
    }
}
