/*
 * Converts the current drawable to a bitmap and paints it through a shader into a circle inscribed
 * in the view. Each image change and each size change reruns setup, which rebuilds the bitmap, the
 * shader and its matrix. onDraw only draws the circle with the prepared paint, and draws nothing
 * while there is no bitmap.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws its drawable centre-cropped into a circle.
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setup();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    /**
     * A BitmapDrawable's own bitmap is reused. Any other drawable is rendered into a new ARGB
     * bitmap at its intrinsic size, at least 2x2, so a drawable that reports -1 (no intrinsic
     * size) still produces a bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(2, drawable.getIntrinsicWidth());
        int height = Math.max(2, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private void setup() {
        // The ImageView constructor may set the image before this class's fields exist.
        if (shaderMatrix == null) {
            return;
        }
        bitmap = toBitmap(getDrawable());
        // Without a bitmap, or before the view has a size, there is nothing to scale. The view is
        // still invalidated, so a removed image stops showing.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float size = Math.min(getWidth(), getHeight());
        // Scales the bitmap's shorter side to the view's shorter side, then centres it,
        // centre-crop style. A 200x100 bitmap in a 50x50 view gives scale 0.5 and a 100x50 image,
        // shifted by (50-100)/2 = -25 on x and 0 on y.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The circle is centred and uses the smaller dimension, the same square the shader matrix
        // centres the bitmap in.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, bitmapPaint);
    }
}
