/*
 * Draws the pull-to-refresh header: a coloured block, a fish bitmap and a sea bitmap, placed and
 * scaled from the finger offset and the pull progress, with the fish spinning while refreshing.
 * The caller feeds setPullOffset and setPullProgress as the user pulls, and each change triggers a
 * redraw. draw translates the canvas by the offset, then paints the block, the fish and the sea in
 * that order, so the sea covers the fish's lower part. start runs an endless view animation whose
 * frames set spinProgress, which drawFish turns into a rotation. stop clears that animation,
 * resets progress and recycles both bitmaps, which the draw methods decode again on the next
 * frame.
 */
package com.caldevio.kada.main.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.caldevio.kada.R;

/**
 * 游动的鱼logo
 *
 */
public class PullRefreshDrawable extends Drawable implements Animatable {
    private static final int ANIMATION_DURATION = 1000;

    private static final Interpolator INTERPOLATOR = new LinearInterpolator();
    private static final float WIDTH_RATIO = 0.65f;
    private static final float SEA_HEIGHT_RATIO = 0.22f;
    private static final float UNIT_SCALE = 1.0f;
    private static final float SEA_SCALE = 1.05f;
    private static final float WAVE_SCALE = 1.2f;
    private static final float WAVE_SCALE_ALT = 1.3f;
    private static final float FISH_SCALE = 1.1f;

    /**
     * Progress up to 0.3 only moves the sea. Above it, the stretch from 0.3 to 1 is remapped to
     * 0..1 to drive scaling; for example, progress 0.65 gives (0.65 - 0.3) / 0.7 = 0.5.
     */
    private static final float PULL_THRESHOLD = 0.3f;      // 前面三分之一pull过程

    private Context context;
    private View view;
    private Matrix matrix;
    private Bitmap bitmap;
    private Bitmap fishBitmap;
    private Bitmap seaBitmap;
    private Paint paint;
    /**
     * Side in pixels that the fish bitmap is scaled to, also used to centre it: on a 1080 px
     * screen fishBaseX is 540 - 40 = 500.
     */
    private int fishSize = 80;

    private int headerHeight;
    private int waveWidth;
    private int waveHeight;
    private int screenWidth;
    /**
     * May exceed 1 on an over-pull; drawFish damps values above 1, while the block and the sea
     * clamp them to 1.
     */
    private float pullProgress = 0f;
    private float spinProgress = 0f;

    private float waveShift;     // 海上下移动距离
    private float fishBaseY;     // fish初始y坐标

    private float waveBaseY;
    private float waveAmplitude;

    private float fishBaseX;
    private int pullOffset;      // 手指下拉的offset
    private float waveTop;
    private float waveBottom;

    private Animation spinAnimation;
    private Animation idleAnimation;
    private boolean spinning = false;

    public PullRefreshDrawable(Context context, View view) {
        this.context = context;
        this.view = view;
        matrix = new Matrix();
        initDimensions();
        loadBitmaps();
        initAnimation();
    }

    private Context getContext() {
        return context;
    }

    private void initDimensions() {
        // PtrLocalDisplay is initialised with the context before its dp conversions below are
        // used.
        in.srain.cube.views.ptr.util.PtrLocalDisplay.init(context);
        headerHeight = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(120.0F);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // On a 1080 px wide screen this gives waveWidth 702, waveHeight 237 and waveBaseY about
        // -196.6; the block in drawBackground is waveWidth tall.
        waveWidth = (int) (screenWidth * WIDTH_RATIO);
        waveBaseY = -0.28f * waveWidth;
        waveShift = in.srain.cube.views.ptr.util.PtrLocalDisplay.designedDP2px(15.0F);
        waveHeight = (int )(screenWidth * SEA_HEIGHT_RATIO);
        // waveTop and waveBottom are the sea's resting y at scale 1.2 and at scale 1.3. Their
        // difference, 0.1 of waveHeight, is how far drawWave shifts the sea down over the second
        // part of the pull.
        waveTop = headerHeight - waveHeight * WAVE_SCALE + headerHeight * 0.42f;
        waveBottom = headerHeight - waveHeight * WAVE_SCALE_ALT + headerHeight * 0.42f;
        waveAmplitude = in.srain.cube.views.ptr.util.PtrLocalDisplay.designedDP2px(10.0F);
        fishBaseX = screenWidth * 0.50f - fishSize / 2;
        fishBaseY = headerHeight * 0.78f;
        pullOffset = 0;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#57DEFE"));
    }

    private void loadBitmaps() {
        seaBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pull_refresh_pic_sea);
        // Scaled to the screen width and to 0.22 of it in height, the same size drawWave uses when
        // it has to reload the bitmap.
        seaBitmap = Bitmap.createScaledBitmap(seaBitmap, screenWidth, (int) (screenWidth * SEA_HEIGHT_RATIO), true);
        fishBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pull_refresh_pic_fish);
        fishBitmap = Bitmap.createScaledBitmap(fishBitmap, fishSize, fishSize, true);
    }

    public void setPullOffset(int offset) {
        pullOffset = offset;
        invalidateSelf();   // calls draw
    }

    @Override
    public void draw(Canvas canvas) {
        int state = canvas.save();
        // At offset 0 the drawing sits one header height below the drawable's top, and it rises
        // with the offset until the offset equals headerHeight.
        canvas.translate(0, headerHeight - pullOffset);

        // The call order gives the layering: the block lies under both bitmaps, and the sea, drawn
        // last, covers the fish.
        drawBackground(canvas);
        drawFish(canvas);
        drawWave(canvas);

        canvas.restoreToCount(state);
    }

    // 背景色块
    private void drawBackground(Canvas canvas) {
        Matrix matrix = this.matrix;
        matrix.reset();
        // Past a full header height of pull, delta cancels the canvas translation so the block
        // stays put. For example, with headerHeight 360 and offset 400 the canvas moves by -40 and
        // delta adds 40 back.
        int delta = Math.max(0, pullOffset - headerHeight);
        float scale = Math.min(1f, Math.abs(pullProgress));
        float x = 0f;
        float y = 0f;
        float p = scale - PULL_THRESHOLD;
        float scaleS = SEA_SCALE;
        if (p > 0) {
            // The block shrinks from 1.05 to 1.0 over the upper part of the pull; progress 0.65
            // gives 1.05 - 0.5 * 0.05 = 1.025.
            scaleS = scaleS - p / (1 - PULL_THRESHOLD) * (SEA_SCALE - UNIT_SCALE);
        }

        // A negative shift keeps the scaled block centred: at 1.025 on a 1080 px screen, x =
        // -13.5.
        x = -(scaleS * screenWidth - screenWidth)/2;

        // waveShift * scale moves the block down as the pull grows, by the full 15 designed dp at
        // progress 1.
        y = delta + waveBaseY + 50 - (scaleS - UNIT_SCALE) * waveWidth / 2 + waveShift * scale;
        matrix.postScale(scaleS, scaleS);
        matrix.postTranslate(x, y);

        // The rectangle is screen wide and waveWidth tall, and goes through the same scale and
        // shift before it is filled with the paint colour.
        RectF rectF = new RectF(0, 0, screenWidth, waveWidth);
        matrix.mapRect(rectF);
        canvas.drawRect(rectF, paint);
    }

    private void drawWave(Canvas canvas) {
        // stop recycles the bitmaps and sets them to null, so a draw after it decodes and scales
        // them again.
        if (seaBitmap == null) {
            seaBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pull_refresh_pic_sea);
            seaBitmap = Bitmap.createScaledBitmap(seaBitmap, screenWidth, (int) (screenWidth * SEA_HEIGHT_RATIO), true);
        }
        Matrix matrix = this.matrix;
        matrix.reset();
        int delta = Math.max(0, pullOffset - headerHeight);
        float scale = Math.min(1f, Math.abs(pullProgress));
        float x = 0f;
        float y = 0f;
        float p = scale - PULL_THRESHOLD;
        float scaleS = WAVE_SCALE;
        y = delta + waveTop;
        // Up to the threshold the sea only sinks, by up to waveAmplitude at progress 0.3. Above
        // it, that sinking eases back with (1 - q) while the scale grows from 1.2 to 1.3. Both
        // branches give waveAmplitude at the threshold, so the motion does not jump.
        if (p > 0) {
            float q = p / (1 - PULL_THRESHOLD);
            scaleS = scaleS + q * (WAVE_SCALE_ALT - WAVE_SCALE);
            y -= q * (waveBottom - waveTop);
            y += (1 - q) * waveAmplitude;
        } else {
            y += scale / PULL_THRESHOLD * waveAmplitude;
        }
        x = -(scaleS * screenWidth - screenWidth)/2;
        // Moves the scaled sea up by half its added height; together with the centring x, the sea
        // grows about its middle.
        y += (- (scaleS - UNIT_SCALE) * waveHeight / 2);

        matrix.postScale(scaleS, scaleS);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(seaBitmap, matrix, null);
    }

    // 鱼往上贴
    private void drawFish(Canvas canvas) {
        if (fishBitmap == null) {
            fishBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pull_refresh_pic_fish);
            fishBitmap = Bitmap.createScaledBitmap(fishBitmap, fishSize, fishSize, true);
        }
        Matrix matrix = this.matrix;
        matrix.reset();
        float progress = pullProgress;
        // Over-pulls are damped tenfold: pullProgress 2 becomes 1.1, and 1.5 becomes 1.05.
        if(pullProgress > 1){
            progress = (pullProgress + 9) / 10;
        }
        float centerX = fishSize / 2.0f, centerY = fishSize / 2.0f;

        float x = 0f, y = 0f;
        float pivotX = centerX, pivotY = centerY;
        x += fishBaseX;
        // The fish starts half a header lower and rises to fishBaseY as progress reaches 1;
        // headerHeight / 2 is integer division.
        y += fishBaseY + headerHeight / 2 * (1 - progress);
        pivotX += x;
        pivotY += y;

        float scale = UNIT_SCALE;
        float p = progress - PULL_THRESHOLD;
        // Above the threshold the fish grows from 1.0 to 1.1. pivotY is recomputed from the scaled
        // translation, and pivotX already equals the scaled centre's x, so rotation stays about
        // the enlarged bitmap's centre.
        if (p > 0) {
            p = p / (1 - PULL_THRESHOLD);
            float maxFishScale = FISH_SCALE - UNIT_SCALE;
            scale = UNIT_SCALE + p * maxFishScale;
            float scaleF = UNIT_SCALE + p * maxFishScale;
            matrix.preTranslate(centerX - centerX * scale + x, (2 - scale) * y);
            matrix.preScale(scale, scale);
            pivotY = (2 - scale) * y + centerY * scale;
            scale = scaleF;
        } else {
            matrix.postTranslate(x, y);
        }

        // Rotation applies only while spinning. The angle is -360 degrees times spinProgress, so
        // each one-second pass of the animation turns the fish once counter-clockwise about its
        // centre.
        if (spinning) {
            matrix.postRotate((spinning ? -360 : 360) * spinProgress * (!spinning ? scale : UNIT_SCALE), pivotX, pivotY);
        }

        canvas.drawBitmap(fishBitmap, matrix, null);
    }

    private void drawFishRotated(Canvas canvas) {
        Matrix matrix = this.matrix;
        matrix.reset();
        float progress = pullProgress;
        if(pullProgress > 1){
            progress = (pullProgress + 9) / 10;
        }
        float centerX = fishSize / 2.0f, centerY = fishSize / 2.0f;

        float x = 0f, y = 0f;
        float pivotX = centerX, pivotY = centerY;
        x += fishBaseX;
        y += fishBaseY + headerHeight / 2 * (1 - progress);
        pivotX += x;
        pivotY += y;

        float scale = UNIT_SCALE;
        float p = progress - PULL_THRESHOLD;
        if (p > 0) {
            p = p / (1 - PULL_THRESHOLD);
            float maxFishScale = FISH_SCALE - UNIT_SCALE;
            scale = UNIT_SCALE + p * maxFishScale;
            float scaleF = UNIT_SCALE + p * maxFishScale;
            matrix.preTranslate(centerX - centerX * scale + x, (2 - scale) * y);
            matrix.preScale(scale, scale);
            pivotY = (2 - scale) * y + centerY * scale;
            scale = scaleF;
        } else {
            matrix.postTranslate(x, y);
        }

        matrix.postRotate((spinning ? -360 : 360) * spinProgress * (!spinning ? scale : UNIT_SCALE), pivotX, pivotY);
        canvas.drawBitmap(fishBitmap, matrix, null);
    }


    public void setPullProgress(float progress) {
        pullProgress = progress;
        // Pull progress is copied into spinProgress as well, but it turns the fish only when
        // spinning is set.
        setSpinProgress((progress));
    }

    public void setSpinProgress(float p) {
        this.spinProgress = p;
        // Invalidates the host view as well as the drawable itself, so both get redrawn with the
        // new state.
        view.invalidate();
        invalidateSelf();
    }

    public void resetState() {
        setPullProgress(0);
        setSpinProgress(0);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The requested bottom is ignored: the drawable is always waveWidth tall from its top, for
        // example 702 px on a 1080 px screen.
        super.setBounds(left, top, right, waveWidth + top);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {
        // Resetting restarts the animation's timing from zero before it is attached to the view.
        spinAnimation.reset();
        spinning = true;
        view.startAnimation(spinAnimation);
    }

    @Override
    public void stop() {
        // Clearing the view animation stops further setSpinProgress calls before the state is
        // reset to 0.
        view.clearAnimation();
        spinning = false;
        resetState();
         if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
        }
        if (fishBitmap != null) {
            fishBitmap.recycle();
            fishBitmap = null;
        }
        if (seaBitmap != null) {
            seaBitmap.recycle();
            seaBitmap = null;
        }
    }

    private void initAnimation() {
        // Each frame passes the linear 0..1 time to setSpinProgress, which redraws the fish at the
        // new rotation.
        spinAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setSpinProgress(interpolatedTime);
            }
        };
        // Repeats without end, until stop() clears the animation.
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(INTERPOLATOR);
        spinAnimation.setDuration(ANIMATION_DURATION);
    }

    /**
     * 120 dp converted to pixels, fixed at construction.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }
}
