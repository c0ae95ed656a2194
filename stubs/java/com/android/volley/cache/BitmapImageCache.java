// Stand-in for the Volley fork's com.android.volley.cache.BitmapImageCache (not served): the
// process-wide in-memory bitmap cache (an eighth of the heap). The cache lives as long as the
// process, so no FragmentManager is needed to keep it across configuration changes.
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapImageCache implements ImageLoader.ImageCache {
    private static BitmapImageCache sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private BitmapImageCache(int maxKilobytes) {
        mMemoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapImageCache getInstance(FragmentManager fragmentManager) {
        if (sInstance == null) {
            sInstance = new BitmapImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public void clear() {
        mMemoryCache.evictAll();
    }
}
