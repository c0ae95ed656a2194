/*
 * Shows a picture whose zoom and position are driven by a GestureControllerForFlipView. Touches go
 * to the controller, which changes its State, and a listener turns each new or reset State into
 * the image matrix the picture is drawn through. Size changes set the controller's viewport and
 * new pictures set its image size, and each of these resets the state when the geometry differs.
 */
package com.caldevio.kada.main.views.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

/**
 * A book page picture that can be zoomed and moved with the fingers; its
 * {@link GestureControllerForFlipView} leaves page turning to the container while the page is
 * at its own size.
 */
public class GestureImageView extends ImageView {

    /**
     * Left without an initializer: ImageView's constructor may already have created it through
     * setImageDrawable, and an initializer would run afterwards and overwrite it.
     */
    private GestureControllerForFlipView controller;
    private Matrix imageMatrix;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ensureController();
        controller.getSettings().initFromAttributes(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The constructor of ImageView may set a picture before the fields are ready.
     */
    private void ensureController() {
        if (controller == null) {
            controller = new GestureControllerForFlipView(this);
            controller.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
                @Override
                public void onStateChanged(State state) {
                    applyState(state);
                }

                @Override
                public void onStateReset(State oldState, State newState) {
                    applyState(newState);
                }
            });
        }
    }

    public GestureControllerForFlipView getController() {
        return controller;
    }

    private void applyState(State state) {
        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }
        state.get(imageMatrix);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouch(this, event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The viewport is the content area. For example, a 1080x1920 view with 16 px padding on
        // each side gives 1048x1888.
        controller.getSettings().setViewport(width - getPaddingLeft() - getPaddingRight(),
                height - getPaddingTop() - getPaddingBottom());
        controller.resetState();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ensureController();
        // A null drawable counts as a 0x0 image. Only a change of size resets zoom and position; a
        // picture of the same size keeps them and the state is only reapplied.
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (controller.getSettings().getImageW() != width || controller.getSettings().getImageH() != height) {
            controller.getSettings().setImage(width, height);
            controller.resetState();
        } else {
            controller.updateState();
        }
    }
}
