package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.caldevio.kada.R;

public class MedalDraweeView extends ImageView {
    private com.facebook.drawee.view.b_2<com.facebook.drawee.generic.a_2> draweeHolder;
    String imageUri;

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
     * The null check stops the holder from being created twice.
     */
    private void initDraweeHolder() {
        if (draweeHolder == null) {
            draweeHolder = com.facebook.drawee.view.b_2.a(new com.facebook.drawee.generic.b_2(getResources()).u(), getContext());
        }
    }

    /**
     * Changing selection doesn't reload or re-crop; the half is picked only when an image finishes
     * loading.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setImageURI(String imageUri){
        loadImage(imageUri, null);
    }

    public void loadImage(String imageUri, com.facebook.imagepipeline.common.c_2 resizeOptions) {
        // A URI equal to the current one skips the whole load, so the crop isn't redone.
        // TextUtils.equals also treats two nulls as equal.
        if(!TextUtils.equals(this.imageUri, imageUri)) {
            this.imageUri = imageUri;
            final ImageRequest imageRequest =  com.facebook.imagepipeline.request.c_2.a(Uri.parse(imageUri))
                    .a(resizeOptions)
                    .a(true)
                    .m();
            final com.facebook.datasource.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.f.d_2>>
                    dataSource = com.facebook.drawee.backends.pipeline.b_2.d().c(imageRequest, this);
            com.facebook.drawee.a.a_2 controller = com.facebook.drawee.backends.pipeline.b_2.b()
                    .a(draweeHolder.g())
                    .b(imageRequest)
                    .a(new com.facebook.drawee.a.c_2<com.facebook.imagepipeline.f.g_2>() {
                        @Override
                        public void a(String id, com.facebook.imagepipeline.f.g_2 imageInfo, Animatable animatable) {
                            super.a(id, imageInfo, animatable);
                            com.facebook.common.h.a_2<com.facebook.imagepipeline.f.d_2> imageReference = null;

                            try {
                                imageReference = dataSource.d();
                                if (imageReference != null) {
                                    com.facebook.imagepipeline.f.d_2 image = imageReference.a();
                                    // Any other image type leaves the placeholder in place.
                                    if (image != null && image instanceof com.facebook.imagepipeline.f.e_2) {
                                        Bitmap bitmap = ((com.facebook.imagepipeline.f.e_2) image).d();

                                        if (bitmap != null) {
                                            // The image holds both states side by side; show the right half when selected
                                            Bitmap bitmap2 = Bitmap.createBitmap(bitmap,
                                                    isSelected()?bitmap.getWidth() / 2:0, 0, bitmap.getWidth() / 2, bitmap.getHeight()
                                            );
                                            setImageBitmap(bitmap2);
                                        }
                                    }
                                }
                            } finally {
                                dataSource.h();
                                com.facebook.common.h.a_2.c(imageReference);
                            }
                        }
                    })
                    .q();
            draweeHolder.a(controller);
            // This placeholder stays until the listener's setImageBitmap replaces it.
            this.setImageDrawable(getContext().getResources().getDrawable( R.drawable.honor_default_image));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        draweeHolder.f();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.d();
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        super.verifyDrawable(dr);
        // The superclass result is ignored; only the holder's drawable is accepted.
        return dr == draweeHolder.h().a();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.f();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.d();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder sees the event first; the view's own handling runs only if it returns false.
        return draweeHolder.a(event) || super.onTouchEvent(event);
    }

}
