/*
 * Extends the network image view so that it records the last requested URL and falls back to the
 * application's shared ImageLoader when no loader is given. Loaded bitmaps fade in over 400 ms
 * only when the loader requests a fade and setFadeIn has not turned fading off.
 */
package com.caldevio.kada.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.caldevio.KaDaApplication;

public class UrlImageView extends NetworkImageView {
    /**
     * Fade length in milliseconds, copied into mAnimateDuration at construction.
     */
    protected int DEFAULT_ANIMATE_DURATION = 400;
    protected int mAnimateDuration = DEFAULT_ANIMATE_DURATION;
    private boolean isFadeIn=true;
    private String imageUrl;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFadeIn(boolean isFadeIn) {
        this.isFadeIn = isFadeIn;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Recorded before loading starts, so getImageUrl returns the requested URL even while the
        // load is pending.
        this.imageUrl=url;
        if (imageLoader==null){
            imageLoader=KaDaApplication.getInstance().getImageLoader();
        }
        super.setImageUrl(url, imageLoader);
    }

    public void setImageUrl(String url) {
        this.imageUrl=url;
        super.setImageUrl(url, KaDaApplication.getInstance().getImageLoader());
    }

    public String getImageUrl(){
        return imageUrl;
    }

    @Override
    protected void setAnimateImageBitmap(Bitmap bitmap, boolean fadeIn) {
        setImageBitmap(bitmap);
        // Both flags must be true: the loader's fadeIn and this view's own isFadeIn switch.
        if (fadeIn&&isFadeIn){
            ObjectAnimator.ofFloat(this,"alpha",0,1).setDuration(mAnimateDuration).start();
        }
    }
}
