package com.cylanex.sdk.core.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a picture before it is uploaded: the longer side is sampled down to at most
 * MAX_SIDE pixels and the result is written as JPEG into the cache directory.
 */
public final class LuBan {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final Context context;

    private LuBan(Context context) {
        // The application context, so an instance never holds an Activity.
        this.context = context.getApplicationContext();
    }

    public static LuBan with(Context context) {
        return new LuBan(context);
    }

    /**
     * Returns the compressed file, or null when the picture cannot be read or written.
     */
    public File get(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles until the longer side fits. For 4000x3000, 4000/2 = 2000 is
        // still over 1280 but 4000/4 = 1000 is not, so sampling is 4 and the result is about
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // null when the full decode fails even though the bounds were read.
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled on every path, including after a successful write.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
