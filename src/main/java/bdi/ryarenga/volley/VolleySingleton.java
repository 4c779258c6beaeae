/*
 * Holds the app's single Volley RequestQueue and an ImageLoader with an in-memory bitmap cache.
 * init builds the instance from a context, and getInstance returns it to any caller. getInstance
 * returns null until init has run.
 */
package bdi.ryarenga.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader, with its bitmaps cached in memory, for the whole app.
 */
public class VolleySingleton {
    /**
     * LruCache counts entries here, because sizeOf is not overridden: up to 50 bitmaps are kept
     * whatever their size, and the least recently used is evicted first.
     */
    private static final int CACHE_SIZE = 50;
    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context is used so the queue does not hold on to whichever activity or
        // service passed its context in.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Keyed by the URL ImageLoader passes; a hit returns the bitmap without a network
            // request.
            private final LruCache<String, Bitmap> cache = new LruCache<>(CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Called by the Application once it has a context.
     */
    public static void init(Context context) {
        // Each call builds a new queue and cache and replaces the previous instance.
        sInstance = new VolleySingleton(context);
    }

    public static VolleySingleton getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
