// Stand-in for the Volley fork's com.android.volley.cache.SimpleImageLoader (not served): an
// ImageLoader with the shared bitmap cache over a queue with a disk cache. Images are decoded no
// larger than the screen; isCached also looks in the disk cache.
package com.android.volley.cache;

import android.content.res.Resources;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class SimpleImageLoader extends ImageLoader {
    private final BitmapImageCache mBitmapCache;
    private final int mScreenWidth;
    private final int mScreenHeight;

    public SimpleImageLoader(RequestQueue queue, BitmapImageCache imageCache, Resources resources) {
        super(queue, imageCache);
        mBitmapCache = imageCache;
        mScreenWidth = resources.getDisplayMetrics().widthPixels;
        mScreenHeight = resources.getDisplayMetrics().heightPixels;
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        return super.get(requestUrl, listener, maxWidth > 0 ? maxWidth : mScreenWidth,
                maxHeight > 0 ? maxHeight : mScreenHeight);
    }

    @Override
    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        if (super.isCached(requestUrl, maxWidth > 0 ? maxWidth : mScreenWidth, maxHeight > 0 ? maxHeight : mScreenHeight)) {
            return true;
        }
        Cache diskCache = mRequestQueue.getCache();
        return diskCache != null && diskCache.get(requestUrl) != null;
    }

    /** Stops the queue's workers; pending image loads are dropped. */
    public void stopProcessingQueue() {
        mRequestQueue.stop();
    }

    /** Frees the decoded bitmaps held in memory. */
    public void flushCache() {
        mBitmapCache.clear();
    }

    /** Releases the disk cache index; it is read again on next use. */
    public void closeCache() {
        Cache diskCache = mRequestQueue.getCache();
        if (diskCache instanceof DiskLruBasedCache) {
            ((DiskLruBasedCache) diskCache).close();
        }
    }
}
