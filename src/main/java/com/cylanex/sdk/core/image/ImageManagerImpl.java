/*
 * One shared loader holds decoded bitmaps in an in-memory LRU cache keyed by URL, plus a weak map
 * from each view to its latest URL. bind shows the loading drawable and serves cache hits at once.
 * Otherwise it downloads on a TaskControllerImpl worker and posts the outcome back, where the map
 * decides whether it still applies. Successes are cached and set through onLoaded; failures set
 * the failure drawable and reach onError through onFailure.
 */
package com.cylanex.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a URL into an ImageView: the loading drawable first, then the image fetched on a worker
 * thread, set on the main thread. Each view remembers the URL it was last bound to, so a recycled
 * list row only ever shows its latest image; the callback of an overtaken load gets onCancelled.
 */
public final class ImageManagerImpl {
    /**
     * volatile makes the instance written inside the lock visible to threads reading it in the
     * unsynchronised first check of with.
     */
    private static volatile ImageManagerImpl instance;

    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: a 256 MB heap limit
     * gives up to 16 MB of bitmaps, with the least recently used evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // Touched on the main thread only.
    private final Map<ImageView, String> boundUrls = new WeakHashMap<>();

    private ImageManagerImpl() {
    }

    public static ImageManagerImpl with() {
        if (instance == null) {
            synchronized (ImageManagerImpl.class) {
                if (instance == null) {
                    instance = new ImageManagerImpl();
                }
            }
        }
        return instance;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null, null);
    }

    public void bind(ImageView view, String url, ImageOptions options) {
        bind(view, url, options, null);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options,
                     final Callback.CommonCallback<Drawable> callback) {
        if (view == null) {
            return;
        }
        // Recorded before any early return, so even an empty URL or a cache hit replaces the
        // view's previous binding, and a download still pending for it ends in onCancelled.
        boundUrls.put(view, url);
        // A drawable id of 0 means no loading image, so the view keeps whatever it showed.
        if (options != null && options.getLoadingDrawableId() != 0) {
            view.setImageResource(options.getLoadingDrawableId());
        }
        if (TextHelper.isEmpty(url)) {
            onFailure(view, options, callback, new IllegalArgumentException("图片地址为空"));
            return;
        }
        // A hit is applied synchronously on the calling thread, with no download and no
        // cancellation check.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            onLoaded(view, new BitmapDrawable(view.getResources(), cached), callback);
            return;
        }
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    // Any Throwable, including a decode failure thrown by download, is kept and
                    // reported on the main thread instead of being lost on the worker.
                    bitmap = download(url);
                } catch (Throwable e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        // This runnable holds the view, so its map entry is still present; a
                        // different URL means a newer bind won, and this result is dropped without
                        // being cached.
                        if (!url.equals(boundUrls.get(view))) {
                            if (callback != null) {
                                callback.onCancelled(new Callback.CancelledException("图片加载已被新的请求取代"));
                            }
                            return;
                        }
                        if (result != null) {
                            cache.put(url, result);
                            onLoaded(view, new BitmapDrawable(view.getResources(), result), callback);
                        } else {
                            onFailure(view, options, callback, failure);
                        }
                    }
                });
            }
        });
    }

    private void onLoaded(ImageView view, Drawable drawable, Callback.CommonCallback<Drawable> callback) {
        view.setImageDrawable(drawable);
        if (callback != null) {
            callback.onSuccess(drawable);
        }
    }

    /**
     * isOnCallback is always false here; with no failure drawable id, the loading image stays.
     */
    private void onFailure(ImageView view, ImageOptions options, Callback.CommonCallback<Drawable> callback, Throwable ex) {
        if (options != null && options.getFailureDrawableId() != 0) {
            view.setImageResource(options.getFailureDrawableId());
        }
        if (callback != null) {
            callback.onError(ex, false);
        }
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting times out after 10 s and reading after 15 s; either raises an IOException
        // that the worker catches.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 fails with the status code in the message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("图片加载失败：HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("图片解码失败");
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
