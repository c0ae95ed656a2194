/*
 * Shows a badge image whose source bitmap holds two states side by side, and picks the left or
 * right half from the view's selected state. setImageUrl and loadImage each remember the requested
 * url, show a placeholder and build the shared load options on first use. They then ask the
 * Universal Image Loader for the bitmap at double width. The callback passes it to displayBitmap
 * only if the view still wants that url. Detaching and reset clear the remembered url, so a late
 * callback is dropped and the same url can be requested again.
 */
package com.caldevio.kada.main.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;

public class HonorImageView extends RoundedImageView {
    /**
     * Built lazily by the first load on any instance and then shared by all of them. It keeps
     * bitmaps in the disk cache only, not in memory, and decodes to RGB_565, which takes 2 bytes
     * per pixel instead of the 4 of ARGB_8888.
     */
    static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = null;
    /**
     * Url of the latest request; the load callbacks compare against it to discard results for a
     * url the view has moved away from.
     */
    String imageUrl;
    private boolean pending = false;
    protected int defaultSize = 400;
    protected int animDuration = defaultSize;

    public HonorImageView(Context context) {
        super(context);
    }

    public HonorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HonorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(final String url) {
        // A repeat of the current url does nothing, so rebinding the same item neither flashes the
        // placeholder nor reloads.
        if (!TextUtils.equals(imageUrl, url)) {
            imageUrl = url;
            setImageResource(R.drawable.honor_default_image);
            if (displayOptions == null) {
                displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .delayBeforeLoading(2)
                        .build();
            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(HonorImageView.this);
            // the source image holds both states side by side, so it is loaded at double width
            com.nostra13.universalimageloader.core.assist.ImageSize targetSize = new com.nostra13.universalimageloader.core.assist.ImageSize(getContext().getResources().getDimensionPixelSize(R.dimen.metal_list_item_size) * 2,
                    getContext().getResources().getDimensionPixelSize(R.dimen.metal_list_item_size));
            // loadImage hands the bitmap to the listener instead of binding it to the view, so
            // displayBitmap can cut out one half before anything is shown.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, targetSize, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // A bitmap for the current url goes through displayBitmap with the fade on, so
                    // it is always split into halves before it is shown.
                    if (TextUtils.equals(imageUrl, url)) {
                        displayBitmap(loadedImage, true);
                    }
                }
            });
        }

    }

    @Override
    public void loadImage(final String url, int width, int height) {
        if (!TextUtils.equals(imageUrl, url)) {
            imageUrl = url;
            setImageResource(R.drawable.honor_default_image);
            if (displayOptions == null) {
                displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .delayBeforeLoading(2)
                        .build();
            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(HonorImageView.this);
            // For a 150 by 150 slot the request is 300 by 150, one 150-pixel square per state.
            com.nostra13.universalimageloader.core.assist.ImageSize targetSize = new com.nostra13.universalimageloader.core.assist.ImageSize(width * 2,
                    height);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, targetSize, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Same staleness check as in setImageUrl: a bitmap for a url the view no
                    // longer holds is thrown away.
                    if (TextUtils.equals(imageUrl, url)) {
                        displayBitmap(loadedImage, true);
                    }
                }
            });
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing imageUrl after the cancel makes any callback still in flight fail its url
        // check, and lets the same url load again once the view is reattached.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(this);
        imageUrl = "";
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void displayBitmap(Bitmap bmp, boolean needAnim) {
        // right half is the selected state, left half the normal one
        if (isSelected()) {
            // For a 200 by 100 bitmap this takes x from 100 to 199; with an odd width such as 201
            // both halves are 100 wide and the last column is left out.
            setImageBitmap(Bitmap.createBitmap(bmp, bmp.getWidth() / 2, 0, bmp.getWidth() / 2, bmp.getHeight()));
        } else {
            setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 2, bmp.getHeight()));
        }

        if (needAnim) {
            // Fades from 70 percent to full opacity over animDuration, which is 400 ms by default
            // because it copies defaultSize.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0.7F, 1.0F);
            anim.setDuration(animDuration).start();
        }
        postInvalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls through only on a real change of state; which half is shown is decided when
        // displayBitmap runs, not here.
        if (isSelected() != selected) {
            super.setSelected(selected);
        }
    }

    @Override
    public void reset() {
        // Unlike the url setters this shows no placeholder; it only forgets the url and cancels,
        // so a following request for the old url loads again.
        imageUrl = "";
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(this);
    }
}
