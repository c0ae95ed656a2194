// Stand-in for the Volley fork's com.android.volley.toolbox.ImageRequest (not served): fetches an
// image and decodes it, scaled down to fit maxWidth x maxHeight (0 = no limit). Image bodies stay in
// the disk cache until it evicts them.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ImageRequest extends Request<Bitmap> {
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageRequest(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight) {
        super(Method.GET, url, listener);
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Only power-of-two sampling here; Volley also scales the decoded bitmap down to the exact
        // fitting size.
        while ((mMaxWidth > 0 && options.outWidth / (sampleSize * 2) >= mMaxWidth)
                || (mMaxHeight > 0 && options.outHeight / (sampleSize * 2) >= mMaxHeight)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return Response.error(new VolleyError("Cannot decode image: " + getUrl()));
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        // Volley builds the entry from the response's cache headers; here it never expires.
        entry.ttl = Long.MAX_VALUE;
        entry.responseHeaders = response.headers;
        return Response.success(bitmap, entry);
    }
}
