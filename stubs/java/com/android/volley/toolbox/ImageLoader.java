// Stand-in for the Volley fork's com.android.volley.toolbox.ImageLoader (not served): loads images
// through a RequestQueue and keeps decoded bitmaps in an ImageCache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Listener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        private Bitmap mBitmap;
        private final String mRequestUrl;
        private Request<?> mRequest;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public void cancelRequest() {
            // Cancels the request outright; Volley removes this container from its batched request
            // and cancels only when no container remains.
            if (mRequest != null) {
                mRequest.cancel();
            }
        }
    }

    protected final RequestQueue mRequestQueue;
    protected final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        mRequestQueue = queue;
        mCache = cache;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    /**
     * A cached bitmap is handed over at once (isImmediate true). Otherwise the listener first gets
     * an empty container (isImmediate true), then the loaded one (isImmediate false) or an error.
     */
    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl);
            listener.onResponse(container, true);
            return container;
        }
        final ImageContainer container = new ImageContainer(null, requestUrl);
        listener.onResponse(container, true);
        // Each call here starts its own request; Volley's loader joins calls for the same cache
        // key onto one in-flight request and batches their responses.
        container.mRequest = mRequestQueue.add(new ImageRequest(requestUrl, new Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mCache.putBitmap(cacheKey, response);
                container.mBitmap = response;
                listener.onResponse(container, false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, maxWidth, maxHeight));
        return container;
    }

    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        return mCache.getBitmap(getCacheKey(requestUrl, maxWidth, maxHeight)) != null;
    }

    protected static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }
}
