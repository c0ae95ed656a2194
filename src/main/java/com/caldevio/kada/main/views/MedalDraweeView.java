/*
 * Shows a medal picture loaded with Fresco as a plain ImageView, cropping the decoded bitmap to
 * one half depending on the selected state. loadImage starts a pipeline fetch and a drawee
 * controller for the same request; when the controller reports the final image, the listener reads
 * the decoded bitmap from the kept data source, crops it and sets it directly. The DraweeHolder
 * must follow the view's attach, detach and temporary-detach calls so the controller starts and
 * releases its request.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.caldevio.kada.R;

public class MedalDraweeView extends ImageView {
    /**
     * Holds the controller whose listener delivers the bitmap; this view never displays the
     * holder's own drawable.
     */
    private com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> draweeHolder;
    /**
     * Last URI passed to loadImage, compared against so that repeating the same URI, including
     * null twice, does nothing.
     */
    String imageUri;
    /**
     * Fetch for the current URI, closed when another URI replaces it.
     */
    private com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> imageDataSource;

    public MedalDraweeView(Context context) {
        super(context);
        initDraweeHolder();
    }

    public MedalDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraweeHolder();
    }

    public MedalDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDraweeHolder();
    }


    /**
     * Every constructor calls this, so the holder exists before any other method runs.
     */
    private void initDraweeHolder() {
        if (draweeHolder == null) {
            draweeHolder = com.facebook.drawee.view.DraweeHolder.create(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources()).build(), getContext());
        }
    }

    /**
     * Only delegates: the half to show is chosen when the image arrives, so changing selection
     * afterwards leaves the shown half unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setImageURI(String imageUri){
        loadImage(imageUri, null);
    }

    public void loadImage(String imageUri, com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {
        if(!TextUtils.equals(this.imageUri, imageUri)) {
            this.imageUri = imageUri;
            // Closes the previous fetch before it is replaced, including when the new URI is null.
            if (imageDataSource != null) {
                imageDataSource.close();
            }
            // A null URI drops the controller and shows the default picture with no fetch.
            if (imageUri == null) {
                draweeHolder.setController(null);
                this.setImageDrawable(getContext().getResources().getDrawable( R.drawable.honor_default_image));
                return;
            }
            final ImageRequest imageRequest =  com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri))
                    .setResizeOptions(resizeOptions)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            // Fetched separately with this view as caller context so the listener can read the
            // decoded bitmap from it; the controller builds its own request from the same
            // ImageRequest.
            final com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>
                    dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
            imageDataSource = dataSource;
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeHolder.getController())
                    .setImageRequest(imageRequest)
                    .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = null;

                            try {
                                // Returns null when the data source has no result, in which case
                                // the placeholder stays.
                                imageReference = dataSource.getResult();
                                if (imageReference != null) {
                                    com.facebook.imagepipeline.image.CloseableImage image = imageReference.get();
                                    if (image != null && image instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                                        Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) image).getUnderlyingBitmap();

                                        // Example: a 200 by 100 bitmap gives a 100 by 100 crop
                                        // starting at x 100 when selected, or x 0 otherwise; with
                                        // width 201 the halves are 100 wide and the last column is
                                        // never shown.
                                        if (bitmap != null) {
                                            // The image holds both states side by side; show the right half when selected
                                            Bitmap halfBitmap = Bitmap.createBitmap(bitmap,
                                                    isSelected()?bitmap.getWidth() / 2:0, 0, bitmap.getWidth() / 2, bitmap.getHeight()
                                            );
                                            // ImageView wraps the bitmap in a BitmapDrawable and
                                            // routes it through setImageDrawable, so it ends up as
                                            // a MedalDrawable.
                                            setImageBitmap(halfBitmap);
                                        }
                                    }
                                }
                            } finally {
                                // Closed after the crop, which copies the needed pixels, so the
                                // pipeline's reference is released even if the crop throws.
                                dataSource.close();
                                com.facebook.common.references.CloseableReference.closeSafely(imageReference);
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            // Closed on failure too, leaving the default picture in place.
                            dataSource.close();
                        }
                    })
                    .build();
            // The default picture shows until onFinalImageSet replaces it.
            this.setImageDrawable(getContext().getResources().getDrawable( R.drawable.honor_default_image));
            // Replacing the controller reuses the old one if it is compatible, then the holder
            // attaches it if the view is attached.
            draweeHolder.setController(controller);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the holder release its controller's resources while the view is off screen.
        draweeHolder.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    /**
     * Pictures are shown as a MedalDrawable, whose bitmap the honor list hands on when shared.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Skipping existing MedalDrawables avoids wrapping one inside another.
        if (drawable instanceof BitmapDrawable && !(drawable instanceof MedalDrawable)) {
            drawable = new MedalDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap());
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Accepts the holder's top-level drawable too, so invalidations it triggers are not
        // ignored by the view.
        return super.verifyDrawable(dr) || dr == draweeHolder.getTopLevelDrawable();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder gets the event first; if it consumes it, ImageView's own handling is skipped.
        return draweeHolder.onTouchEvent(event) || super.onTouchEvent(event);
    }

}
