/*
 * Serves images from a process-wide cache or fetches them over HTTP on a new thread for each miss.
 * On a cache hit, loadDrawable returns a Drawable at once. On a miss it returns null, and the
 * worker fetches the image, caches a good bitmap and posts the drawable, or null, to the callback
 * on the main thread.
 */
package com.velmevex.carsunion.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images by URL on a worker thread and keeps the last 64 in memory, shared by all loaders;
 * each caller gets its own Drawable of the cached bitmap.
 */
public class AsyncImageLoader {
    /**
     * Without a sizeOf override each entry counts as 1, so the cap is 64 bitmaps whatever their
     * size.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    public interface ImageCallback {
        /** Called on the main thread; imageDrawable is null when the image could not be loaded. */
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public AsyncImageLoader(Context context) {
        // The application context is kept when available, so a running fetch does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns the cached image at once; otherwise returns null and fetches it, handing the result
     * to the callback.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        // A null URL skips the cache. The fetch then fails in new URL, and the callback receives
        // null.
        Bitmap cached = imageUrl == null ? null : cache.get(imageUrl);
        if (cached != null) return new BitmapDrawable(context.getResources(), cached);
        // Simultaneous misses for one URL each start their own fetch, and the last to finish owns
        // the cache slot.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetch(imageUrl);
                if (bitmap != null) cache.put(imageUrl, bitmap);
                final Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.imageLoaded(drawable, imageUrl);
                    }
                });
            }
        }).start();
        return null;
    }

    private static Bitmap fetch(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // A status other than 200 yields null, as does data that BitmapFactory cannot decode.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
