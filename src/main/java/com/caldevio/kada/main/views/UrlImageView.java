/*
 * An ImageView that loads a url through the Universal Image Loader. It shows a default resource
 * first and skips any request for the url it already holds. Load options come from a service
 * looked up in ProxyRegistry on each request, and subclasses change how a bitmap is shown by
 * overriding displayBitmap.
 */
package com.caldevio.kada.main.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageOptions;
import com.caldevio.kada.service.registry.ServiceNames;

public class UrlImageView  extends ImageView {
    /**
     * Latest requested url; setUrlOnly also sets it without loading anything.
     */
    private String imageUrl;
    protected int defaultSize = 400;
    protected int animDuration = defaultSize;
    /**
     * Placeholder resource; a value of 0 makes showDefaultImage clear the image instead.
     */
    int defaultImageRes= R.drawable.books_two;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    private boolean fadeIn = true;


    public void setDefaultImageResId(int defaultImageResId) {
        defaultImageRes = defaultImageResId;
    }

    public void loadImage( String url , int width ,int height){
        if ( ! TextUtils.equals(imageUrl,url)){
            imageUrl = url ;

            // The loader decodes to about this size rather than the view's measured size.
            com.nostra13.universalimageloader.core.assist.ImageSize targetSize=new com.nostra13.universalimageloader.core.assist.ImageSize(width,height);
            showDefaultImage();

            com.nostra13.universalimageloader.core.DisplayImageOptions options = ((ImageOptions) ProxyRegistry.getDefault().getProxy(ServiceNames.TEMP_DISPLAY_IMAGE_OPTION_UTIL)).getDefaultOptions();
            // Wrapping the view in ImageViewAware lets the loader put the result straight onto
            // this view.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(this),
                    options,targetSize,null,null);


        }
    }
    protected void showDefaultImage(){
        if ( defaultImageRes != 0  ){
            setImageResource(defaultImageRes);


        } else {
            setImageBitmap(null);
        }
    }

    public void setImageUrl( String url ){
        if ( ! TextUtils.equals(imageUrl,url)){
            imageUrl = url ;
            showDefaultImage();

            // A null or empty url leaves only the placeholder showing, and no request is made.
            if ( url != null && url.length()> 0 ){
                com.nostra13.universalimageloader.core.DisplayImageOptions options = ((ImageOptions) ProxyRegistry.getDefault().getProxy(ServiceNames.TEMP_DISPLAY_IMAGE_OPTION_UTIL)).getDefaultOptions();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, this,options);

            }

        }
    }
    public void setUrlOnly(String url,ImageLoader imageLoader){
        // Records the url without loading, so a later setImageUrl or loadImage with the same url
        // is skipped.
        imageUrl = url ;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    protected void displayBitmap(Bitmap bmp, boolean needAnim) {
        // Sets the bitmap at once, then, when asked, fades from 70 percent to full opacity over
        // animDuration milliseconds.
        setImageBitmap(bmp);
        if (needAnim) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0.7F, 1.0F);
            anim.setDuration(animDuration).start();
        }
    }
}
