/*
 * Decodes a drawable resource in two passes. A bounds-only pass reads its size, then a sampled
 * pass loads it shrunk by a power of two close to the requested size. Any exception or unreadable
 * size gives null.
 */
package com.cylanex.sdk.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片采样解码
 */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    /**
     * 按目标尺寸采样解码资源图片，失败时返回 null
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            // Non-positive bounds mean the resource could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception e) {
            LogHelper.e("图片解码失败：" + e.getMessage());
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles the factor while half the size divided by the factor still covers both
            // requested sides. E.g. 2000×1000 requested at 500×250 gives 4, which yields 500×250.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
