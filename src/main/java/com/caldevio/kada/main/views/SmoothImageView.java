/*
 * Displays an image fetched through the Fresco pipeline and animates it between a thumbnail
 * rectangle and a centred target rectangle, fading a white fill in or out behind it. A caller
 * records the thumbnail with setOriginalLocation, then calls transformIn or transformOut, which
 * only set the mode and a start flag and request a redraw. On that draw, onDraw builds
 * TransformInfo once a drawable, a bitmap and a non-zero size exist. It then resets the current
 * values to the chosen direction's start, draws the bitmap clipped to the current rectangle and
 * starts a 300 ms animator. Each animator frame writes scale, rectangle and alpha back into shared
 * fields and invalidates, and the animation end reports the mode to the OnTransformListener.
 */
package com.caldevio.kada.main.views;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.facebook.imagepipeline.request.ImageRequest;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 带动画进入、退出的可缩放ImageView
 *
 */

/**
 * Usage:
 * 在调用 transformIn 前，需调用 setOriginalLocation
 * 退出时要调用 transformOut
 * 当动画结束后，回调 onTransformComplete
 */

public class SmoothImageView extends RoundedImageView {

    /**
     * Mode values: STATE_NORMAL draws through the superclass, while the two transform modes make
     * onDraw draw the bitmap itself into the animated rectangle.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_TRANSFORM_IN  = 1;
    private static final int STATE_TRANSFORM_OUT = 2;

    private int mode = STATE_NORMAL;//enter_mode
    /**
     * Set by transformIn and transformOut and cleared in onDraw once the animator is started;
     * while it stays true, each draw retries computeTransformInfo and resets the current values to
     * the start state.
     */
    private boolean transformStart = false;// animate or not

    /**
     * White with zero alpha; onDraw overrides the paint alpha on each transform frame, so the fill
     * drawn in normal mode keeps the last frame's alpha (0 before any transform, 255 after an
     * enter animation).
     */
    private final int bkColor = 0x00ffffff;
    private Paint paint;

    /**
     * The bitmap given to setImageBitmap; computeTransformInfo and the matrix read its size, and
     * recycleBitmap recycles it.
     */
    private Bitmap bitmap;

    //缩略图
    private float  thumbLeft;
    private float  thumbTop;
    private int  thumbWidth = 0;
    private int  thumbHeight = 0;
    /**
     * Reused for every frame; getBmpMatrix overwrites it with setScale before adding the
     * translation.
     */
    private Matrix matrix;

    /**
     * Alpha of the fill drawn behind the bitmap during a transform, animated from 0 to 255 on
     * enter and from 255 to 0 on exit.
     */
    private int alpha = 1;

    private OnTransformListener transformListener;

    /**
     * Built once by computeTransformInfo and kept afterwards, so thumbnail positions set after the
     * first build are not used by later animations.
     */
    private TransformInfo transformInfo;

    /**
     * Holds the Fresco controller and hierarchy whose top-level drawable is shown while an image
     * loads; the lifecycle and touch callbacks below are forwarded to it.
     */
    private com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.generic.GenericDraweeHierarchy> holder;

    /**
     * The pipeline fetch from the latest loadImage call; a newer call closes the previous fetch
     * before replacing it.
     */
    private com.facebook.datasource.DataSource pendingDataSource;

    /**
     * Keeps the displayed bitmap's pipeline reference open; it is closed only when a later load
     * delivers a new bitmap.
     */
    private com.facebook.common.references.CloseableReference bitmapRef;

    public SmoothImageView(Context context) {
        super(context);
        init();
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmoothImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from onAnimationEnd with the mode that was animated, STATE_TRANSFORM_IN or
     * STATE_TRANSFORM_OUT.
     */
    public interface OnTransformListener{
        void onTransformComplete(int mode);
    }


    /**
     * Recycles only a bitmap that is not already recycled, and clears the field in every case, so
     * computeTransformInfo skips until setImageBitmap supplies a new one.
     */
    public void recycleBitmap() {
        if(bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();

        bitmap = null;
    }
    /**
     * Shared by all constructors; the null check keeps a single DraweeHolder per view.
     */
    private void init(){
        matrix = new Matrix();
        paint = new Paint();
        paint.setColor(bkColor);
        paint.setStyle(Paint.Style.FILL);

        if(holder == null){
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
                    .build();
            holder = com.facebook.drawee.view.DraweeHolder.create(hierarchy, getContext());
        }

    }

    /**
     * Loads with no resize options.
     */
    public void setImageUri(String url) {
        loadImage(url, null);
    }

    /**
     * Starts two things for the same request: a direct pipeline fetch kept in pendingDataSource,
     * and a controller on the holder whose drawable is shown at once. When the controller reports
     * the final image, the decoded bitmap is taken from the direct fetch and shown through
     * setImageBitmap, replacing the holder's drawable. The second parameter is passed to the
     * request as resize options.
     */
    public void loadImage(final String url, com.facebook.imagepipeline.common.ResizeOptions postprocessor) {

        ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(postprocessor)
                .setProgressiveRenderingEnabled(true)
                .build();
        // Fetched with this view as caller context; its result is read later in onFinalImageSet.
        final com.facebook.datasource.DataSource dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, this);
        if (pendingDataSource != null) {
            pendingDataSource.close();
        }
        pendingDataSource = dataSource;
        // Passing the old controller lets Fresco reuse it for the new request.
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setOldController(holder.getController())
                .setImageRequest(request)
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        com.facebook.common.references.CloseableReference resource = null;
                        try {
                            // If the direct fetch has no result yet, nothing is shown from it, and
                            // the finally block still closes it.
                            resource = (com.facebook.common.references.CloseableReference) dataSource.getResult();
                            if (resource != null) {

                                com.facebook.imagepipeline.image.CloseableImage image = (com.facebook.imagepipeline.image.CloseableImage) resource.get();
                                // setImageBitmap is called only for a CloseableBitmap with a non-null
                                // bitmap. Otherwise the current image is kept.
                                if (image != null && image instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                                    Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap)image).getUnderlyingBitmap();
                                    if (bitmap != null) {
                                        // The previous bitmap's reference is closed before a clone
                                        // of the new one is kept, so only the newest bitmap's
                                        // reference is held here.
                                        com.facebook.common.references.CloseableReference.closeSafely(bitmapRef);
                                        bitmapRef = resource.clone();
                                        setImageBitmap(bitmap);
                                    }
                                }
                            }
                        } finally {
                            // Closes the fetch and the local reference; the clone in bitmapRef
                            // keeps the bitmap alive after this.
                            dataSource.close();
                            com.facebook.common.references.CloseableReference.closeSafely(resource);
                        }

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // On failure the fetch is closed, and the current image and bitmapRef stay
                        // unchanged.
                        dataSource.close();
                    }
                });

        com.facebook.drawee.controller.AbstractDraweeController controller = builder.build();
        holder.setController(controller);
        // Shows the holder's top-level drawable until onFinalImageSet replaces it with the decoded
        // bitmap.
        setImageDrawable(holder.getTopLevelDrawable());

    }

    /**
     * These attach and detach overrides, including temporary detach, keep the holder's attach
     * state in step with the view's.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        holder.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        holder.onAttach();
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Accepting the holder's drawable lets its invalidations and scheduled frames redraw this
        // view.
        return super.verifyDrawable(dr) || dr == holder.getTopLevelDrawable();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        holder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        holder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder gets the event first; the view handles it only if the holder does not.
        return holder.onTouchEvent(event) || super.onTouchEvent(event);
    }


    /*设置缩略图区域，在 transformIn 前初始化*/
    public void setOriginalLocation(int width, int height, float left, float top){
        // The thumbnail size in pixels feeds the start scales and start rectangle, so this must be
        // called before the first transformIn, the only time computeTransformInfo reads these
        // fields.
        thumbWidth = width;
        thumbHeight = height;
        thumbLeft = left;
        thumbTop = top;
        // The top is moved up by the status bar height: a thumbnail at top 300 with a 75 px status
        // bar starts at 225, and if the lookup fails it stays at 300.
        thumbTop -= getStatusBarHeight(getContext());
    }

    /**
     * Reads the status bar height resource id by reflection from the platform's internal dimension
     * class and converts it to pixels; any exception is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {

        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int x = 0, statusBarHeight = 0;

        try {

            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            // The field value is a resource id, parsed from its string form.
            x = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {

            e1.printStackTrace();

        }
        return statusBarHeight;

    }

    /**
     * Only flags the enter transform; the work happens in the next onDraw, which needs a drawable,
     * a bitmap and a laid-out size before the animation can start.
     */
    public void transformIn(){
        mode = STATE_TRANSFORM_IN;
        transformStart = true;
        invalidate();


    }

    /**
     * Same as transformIn for the exit direction; the animation runs from the target rectangle
     * back to the thumbnail.
     */
    public void transformOut(){
        mode = STATE_TRANSFORM_OUT;
        transformStart = true;
        invalidate();
    }

    /**
     * Records the bitmap so the transform code can read its size; loadImage routes its decoded
     * bitmap through here.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * 计算变换过程中的各个参数
     */
    private void computeTransformInfo(){

        // Each guard leaves transformInfo null, so onDraw falls back to normal drawing and retries
        // while transformStart is set; once built, the info is never rebuilt.
        if(getDrawable()==null)
            return;
        if(bitmap == null)
            return;
        if(transformInfo != null)
            return;
        if(getWidth() == 0 || getHeight() == 0)
            return;


        transformInfo = new TransformInfo();

        //步骤一：由缩略图到全屏
        //缩放
        float transX = thumbWidth;
        float transY = thumbHeight;

        // With a 100x150 thumbnail and a 200x200 bitmap, sX is 0.5 and sY is 0.75, so startScale is 0.75.
        float sX = 1F * transX / bitmap.getWidth();
        float sY = 1F * transY / bitmap.getHeight();
        // startScale is the larger ratio, so the bitmap would cover the thumbnail; the animation
        // and matrix use only the per-axis values below.
        float startScale = sX > sY ? sX : sY;

        transformInfo.startScale = startScale;

        // startScaleX and startScaleY scale each axis on its own, so the bitmap is stretched to fill
        // the thumbnail exactly. In the example above, startScaleX is 0.5 and startScaleY is 0.75.
        transformInfo.startScaleX = 1F * transX / bitmap.getWidth();
        transformInfo.startScaleY = 1F * transY / bitmap.getHeight();

        //步骤二：缩放到全屏
        float screenWidth  = getResources().getDimension(R.dimen.playback_first_page_image_width) - ScreenUtils.dpToPx(getContext(), 24.0F);
        // The target rectangle is the playback image size from resources, less 24 dp horizontally
        // and 22 dp vertically.
        float screenHeight = getResources().getDimension(R.dimen.playback_first_page_image_height) - ScreenUtils.dpToPx(getContext(), 22.0F);
        // endScaleX and endScaleY stretch the bitmap to fill the target rectangle on each axis, so the aspect
        // ratio is not kept at the end of the enter animation.
        float sx = screenWidth / bitmap.getWidth();
        float sy = screenHeight / bitmap.getHeight();

        // endScale is the smaller ratio times 0.6; like startScale, it is only copied into scale.
        float endScale = sx < sy ? sx : sy;

        transformInfo.endScale = 0.6f * endScale;

        transformInfo.endScaleX = sx;
        transformInfo.endScaleY = sy;

        //入場动画， 绘制区域变化
        transformInfo.startRect = new ViewRect();
        transformInfo.startRect.left = thumbLeft;
        transformInfo.startRect.top = thumbTop;
        transformInfo.startRect.width = thumbWidth;
        transformInfo.startRect.height = thumbHeight;

        transformInfo.endRect = new ViewRect();

        // The target rectangle is centred in the view: a 1080 x 1920 view with a 900 x 1200 target
        // gives left 90 and top 360.
        transformInfo.endRect.left = (getWidth() - screenWidth) / 2.0f;
        transformInfo.endRect.top = (getHeight() - screenHeight) / 2.0f;
        transformInfo.endRect.width = screenWidth;
        transformInfo.endRect.height = screenHeight;

        // Placeholder only; applyEnterState or applyExitState replaces it with a copy before the
        // first frame.
        transformInfo.rect = new ViewRect();

    }

    /**
     * 计算缩放的bitmap的matrix
     */
    private void getBmpMatrix() {

        // Both transform branches build the same matrix from the current per-axis scales and
        // rectangle; in normal mode the matrix is left unchanged.
        if(getDrawable()==null)
            return ;

        if(transformInfo==null)
            return;

        if(mode == STATE_TRANSFORM_IN){
            matrix.setScale(transformInfo.scaleX, transformInfo.scaleY);
            // The bitmap is scaled, then its centre is moved to the centre of the current
            // rectangle. When scaleX * bitmap width equals rect.width, the x shift is 0.
            matrix.postTranslate(
                    -(transformInfo.scaleX * bitmap.getWidth() / 2F - transformInfo.rect.width / 2F),
                    -(transformInfo.scaleY * bitmap.getHeight() / 2F - transformInfo.rect.height / 2F)
            );

        }

        if(mode == STATE_TRANSFORM_OUT){

            matrix.setScale(transformInfo.scaleX, transformInfo.scaleY);
            // For example, with scaleX 0.5, a 200 px wide bitmap and a 300 px wide rectangle, the
            // scaled bitmap is 100 px wide and is shifted right by 100 px.
            matrix.postTranslate(
                    -(transformInfo.scaleX * bitmap.getWidth() / 2F - transformInfo.rect.width / 2F),
                    -(transformInfo.scaleY * bitmap.getHeight() / 2F - transformInfo.rect.height / 2F)
            );

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing at all is drawn while there is no drawable.
        if(getDrawable()==null)
            return;

        if(mode == STATE_TRANSFORM_IN ||  mode == STATE_TRANSFORM_OUT ) { //enter exit_mode
            if(transformStart)
                computeTransformInfo();

            // Without transform info (no bitmap or no size yet), normal drawing is used and
            // transformStart stays set, so the next draw tries again.
            if(transformInfo == null){
                super.onDraw(canvas);
                return ;
            }

            // This resets the current values (scale, scaleX, scaleY, rect) to the start values of the chosen
            // direction before the first frame is drawn.
            if(transformStart)
                if(mode == STATE_TRANSFORM_IN){
                    //入场动画
                    transformInfo.applyEnterState();
                }
                else {
                    transformInfo.applyExitState();
                }

            // Fills the whole canvas in white at the animated alpha before the bitmap is drawn.
            paint.setAlpha(alpha);
            canvas.drawPaint(paint);

            // The count is taken before save, so restoreToCount undoes the translation, clip and
            // matrix together.
            int saveCount = canvas.getSaveCount();
            canvas.save();

            //绘制
            getBmpMatrix();

            //缩放
            canvas.translate(transformInfo.rect.left, transformInfo.rect.top);

            // Coordinates now start at the rectangle's corner, so clipping to its width and height
            // confines the bitmap to the animated rectangle.
            canvas.clipRect(0, 0, transformInfo.rect.width, transformInfo.rect.height);

            canvas.concat(matrix);

            try{
                // Any exception from drawing is swallowed, so a frame may be drawn without the
                // bitmap.
                getDrawable().draw(canvas);
            }catch (Exception e){
            }

            canvas.restoreToCount(saveCount);//clip no use to set alpha

            //在draw()里直接调用动画会使动画迟一针开始，效果不好，所以放到draw()未尾来进行
            if(transformStart){
                // Cleared before the animator starts, so later frames neither recompute nor reset
                // the current values.
                transformStart = false;
                startTransformAnimation(mode);
            }

        } else{
            // draw nothing
            canvas.drawPaint(paint);
            // In normal mode the fill uses the paint's last alpha, and the superclass draws the
            // image over it.
            super.onDraw(canvas);
        }

    }


    /**
     * 开始变换动画
     * @param tempMode 当前的变换模式，STATE_TRANSFORM_IN 或 STATE_TRANSFORM_OUT
     */
    private void startTransformAnimation(final int tempMode){

        // Returns without animating or notifying the listener when no transform info exists.
        if(transformInfo==null)
            return;


        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300);//animDuration
        valueAnimator.setInterpolator(new DecelerateInterpolator());

        // Enter runs from the thumbnail values to the target values and fades the fill in; exit
        // swaps every start and end pair and fades the fill out.
        if(tempMode == STATE_TRANSFORM_IN){

            valueAnimator.setValues(
                    PropertyValuesHolder.ofFloat("scaleX", transformInfo.startScaleX, transformInfo.endScaleX),
                    PropertyValuesHolder.ofFloat("scaleY", transformInfo.startScaleY, transformInfo.endScaleY),
                    PropertyValuesHolder.ofFloat("left", transformInfo.startRect.left, transformInfo.endRect.left),
                    PropertyValuesHolder.ofFloat("top", transformInfo.startRect.top, transformInfo.endRect.top),
                    PropertyValuesHolder.ofFloat("width", transformInfo.startRect.width, transformInfo.endRect.width),
                    PropertyValuesHolder.ofFloat("height", transformInfo.startRect.height, transformInfo.endRect.height),
                    PropertyValuesHolder.ofInt("alpha", 0x00, 0xff)
            );
        }

        else{
            valueAnimator.setValues(
                    PropertyValuesHolder.ofFloat("scaleX", transformInfo.endScaleX, transformInfo.startScaleX),
                    PropertyValuesHolder.ofFloat("scaleY", transformInfo.endScaleY, transformInfo.startScaleY),
                    PropertyValuesHolder.ofFloat("left", transformInfo.endRect.left, transformInfo.startRect.left),
                    PropertyValuesHolder.ofFloat("top", transformInfo.endRect.top, transformInfo.startRect.top),
                    PropertyValuesHolder.ofFloat("width", transformInfo.endRect.width, transformInfo.startRect.width),
                    PropertyValuesHolder.ofFloat("height", transformInfo.endRect.height, transformInfo.startRect.height),
                    PropertyValuesHolder.ofInt("alpha", 0xff, 0x00)
            );

        }
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public synchronized void onAnimationUpdate(ValueAnimator animation) {
                        // No holder named scale is set, so this lookup returns null and the
                        // per-axis scales are the ones updated.
                        if(animation.getAnimatedValue("scale")!=null){
                            transformInfo.scale = (Float)animation.getAnimatedValue("scale");
                        }
                        else{
                            transformInfo.scaleX = (Float)animation.getAnimatedValue("scaleX");
                            transformInfo.scaleY = (Float)animation.getAnimatedValue("scaleY");
                        }

                        transformInfo.rect.left = (Float)animation.getAnimatedValue("left");
                        transformInfo.rect.top = (Float)animation.getAnimatedValue("top");
                        transformInfo.rect.width = (Float)animation.getAnimatedValue("width");
                        transformInfo.rect.height = (Float)animation.getAnimatedValue("height");
                        alpha = (Integer)animation.getAnimatedValue("alpha");
                        // Both this view and the activity's decor view are invalidated;
                        // getContext() is cast to Activity, so the view must have an Activity as
                        // its context.
                        invalidate();
                        ((Activity)getContext()).getWindow().getDecorView().invalidate();
                    }
                }
        );

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A hardware layer is used only while the animation runs.
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                setLayerType(View.LAYER_TYPE_NONE, null);
                // Only the enter animation returns to normal mode; after exit, the view keeps
                // drawing the final frame at the thumbnail rectangle with a transparent fill.
                if(tempMode == STATE_TRANSFORM_IN){
                    mode = STATE_NORMAL;
                }
                if(transformListener != null)
                    transformListener.onTransformComplete(tempMode);
            }

            // In the Android animator, a cancel is followed by onAnimationEnd, so the layer reset,
            // mode change and listener call still happen there.
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        valueAnimator.start();

    }


    public void setOnTransformListener(OnTransformListener listener){
        this.transformListener = listener;
    }

    /**
     * Holds the start and end values computed once, plus the current values the animator writes on
     * each frame; onDraw and getBmpMatrix read only the current scaleX, scaleY and rect.
     */
    private class TransformInfo{
        //变换的初始值
        float startScale;
        float startScaleX;
        float startScaleY;
        float endScale;
        float endScaleX;
        float endScaleY;

        //缩放
        float scale;
        float scaleX;
        float scaleY;

        //位置变换
        ViewRect startRect;
        ViewRect endRect;

        ViewRect rect;

        /**
         * Resets the current values to the thumbnail state before an enter animation.
         */
        void applyEnterState () {
            scale = startScale;
            scaleX = startScaleX;
            scaleY = startScaleY;

            try {
                // rect is a copy, so the animator writes into rect without altering startRect.
                rect = (ViewRect)startRect.clone();
            } catch (CloneNotSupportedException e) {
                // If copying fails, rect keeps its previous value.
                e.printStackTrace();
            }
        }

        /**
         * Resets the current values to the target state before an exit animation.
         */
        void applyExitState() {
            scale = endScale;
            scaleX = endScaleX;
            scaleY = endScaleY;

            try {
                // rect is a copy, so the animator writes into rect without altering endRect.
                rect = (ViewRect)endRect.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Position and size in pixels; all fields are primitives, so the shallow clone used by
     * TransformInfo gives an independent copy.
     */
    private class ViewRect implements Cloneable{
        float left;
        float top;
        float width;
        float height;

        /**
         * Debug form such as [left:90.0 top:360.0 width:900.0 height:1200.0].
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("left:");
            sb.append(left);
            sb.append(" top:");
            sb.append(top);
            sb.append(" width:");
            sb.append(width);
            sb.append(" height:");
            sb.append(height);
            sb.append("]");

            return sb.toString();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {

            return super.clone();
        }
    }




}
