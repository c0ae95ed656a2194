// Stand-in for the Volley fork's com.android.volley.ui.NetworkImageView (not served): an ImageView
// that loads its bitmap from a URL through an ImageLoader; a newer URL cancels the older load.
package com.android.volley.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {
    private String mUrl;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (url != null && url.equals(mUrl) && mImageContainer != null) {
            return;
        }
        mUrl = url;
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (url == null || url.length() == 0) {
            setImageBitmap(null);
            return;
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && response.getRequestUrl().equals(mUrl)) {
                    setAnimateImageBitmap(response.getBitmap(), !isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mImageContainer = null;
            }
        });
    }

    /** Shows a loaded bitmap; fadeIn is true when it came from the network rather than memory. */
    protected void setAnimateImageBitmap(Bitmap bitmap, boolean fadeIn) {
        setImageBitmap(bitmap);
    }
}
