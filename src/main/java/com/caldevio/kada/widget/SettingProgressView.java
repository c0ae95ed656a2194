/*
 * Segmented slider: a rounded track with one tick per label, a fill up to the thumb, labels under
 * the ticks, and a thumb that on release animates to the nearest tick and reports its index
 * through SettingProgressCallBack. update stores the labels and start index; onMeasure derives the
 * track width and tick spacing and replays update, so positions set before measuring are
 * corrected. Touch handling moves thumbX during sideways drags and startAnim snaps it, while
 * onDraw renders only from thumbX, perWidth and the two rects.
 */
package com.caldevio.kada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

/**
 * 分段进度条，滑块松手后吸附到最近的刻度
 */
public class SettingProgressView extends View {

    /**
     * Receives the tick index the thumb settled on when the snap animation ends.
     */
    public interface SettingProgressCallBack{
        void getProgressIndex(int progressIndex);
    }

    private SettingProgressCallBack callBack;
    private static final int THUMB_SIZE = 16;
    private static final int FIXED_THUMB_SIZE = 12;
    private static final int TEXT_SIZE = 12;
    private static final int PROGRESS_HEIGHT = 8;
    private static final int TEXT_PROGRESS_MARGIN = 5;
    private int viewWidth;
    private Paint paint;
    private int thumbSize;
    private int thumbColor;
    private int fixedThumbColor;
    private int fixedThumbSize;
    private int progressHeight;
    private int backgroundColor;
    private int progressColor;
    private RectF rectF;
    private RectF progressRectF;
    private float radius;
    private int textProgressMargin;
    /**
     * Canvas x offset, half the total horizontal padding: 20 left and 40 right give 30.
     */
    private float translateX;
    private float thumbX;
    private ValueAnimator animator;
    /**
     * Tick spacing, viewWidth / (labels - 1) rounded down: 301 px and 4 labels give 100, so the
     * last tick sits at 300.
     */
    private int perWidth;
    private String[] textArr;
    private int initProgressIndex;
    private float ascent;

    public SettingProgressView(Context context) {
        this(context, null);
    }

    public SettingProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallBack(SettingProgressCallBack callBack) {
        this.callBack = callBack;
    }

    private void init(){
        thumbSize = LocalDisplay.dp2px(THUMB_SIZE);
        thumbColor = getResources().getColor(R.color.color_fae320);
        fixedThumbSize = LocalDisplay.dp2px(FIXED_THUMB_SIZE);
        fixedThumbColor = getResources().getColor(R.color.white);
        backgroundColor = Color.WHITE;
        progressColor = getResources().getColor(R.color.color_73ff4a);
        progressHeight = LocalDisplay.dp2px(PROGRESS_HEIGHT);
        radius = progressHeight / 2;
        int top = (thumbSize-progressHeight)/2;
        int bottom = top+progressHeight;
        rectF = new RectF(0, top, viewWidth, bottom);
        progressRectF = new RectF(0, top, thumbX, bottom);
        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setTextSize(LocalDisplay.sp2px(TEXT_SIZE));
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ascent = paint.getFontMetrics().ascent;
        textProgressMargin = LocalDisplay.dp2px(TEXT_PROGRESS_MARGIN);
    }

    public void update(String[] texts,int progressIndex){
        // Fewer than two labels would divide the tick spacing by zero, so such input is ignored
        // and the old state is kept.
        if(texts!=null&&texts.length>1){
            textArr=texts;
            initProgressIndex=progressIndex;
            updateRect(texts, progressIndex);
            invalidate();
        }
    }

    private void updateRect(String[] texts, int progressIndex) {
        // Example: viewWidth 300 and 4 labels give perWidth 100, and index 2 puts the thumb and
        // the fill end at 200. Before measuring, viewWidth is 0, so all positions are 0 until
        // onMeasure replays update.
        perWidth = viewWidth / (texts.length - 1);
        thumbX = progressIndex * perWidth;
        rectF.right = viewWidth;
        progressRectF.right = thumbX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if(width>0){
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            viewWidth = width-paddingLeft-paddingRight;
            translateX = (paddingLeft + paddingRight) / 2;
            if(textArr!=null&&textArr.length>1) {
                update(textArr,initProgressIndex);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(textArr==null||textArr.length<2){
            return;
        }
        canvas.translate(translateX, 0);
        //背景
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //进度
        progressRectF.right = thumbX;
        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRectF, radius, radius, paint);
        //进度的具体值和点
        float baseLineY = thumbSize + textProgressMargin - ascent;
        for (int i = 0; i < textArr.length; i++) {
            paint.setColor(backgroundColor);
            String text = textArr[i];
            // Labels are centred on their tick; any that would start left of 0 are clamped, and
            // the last is right-aligned to viewWidth so none overhangs.
            float x = perWidth * i - paint.measureText(text) / 2;
            if (x < 0) {
                x = 0;
            }
            if (i == textArr.length - 1) {
                String lastText = textArr[textArr.length - 1];
                float width = paint.measureText(lastText);
                x = viewWidth - width;
            }
            canvas.drawText(text, x, baseLineY, paint);

            float cx = perWidth * i;
            // Only ticks strictly right of the thumb get a fixed dot; those at or behind it lie
            // under the fill.
            if(thumbX<cx){
                paint.setColor(fixedThumbColor);
                canvas.drawCircle(perWidth * i, thumbSize / 2, fixedThumbSize / 2, paint);
            }
        }
        //滑块
        paint.setColor(thumbColor);
        canvas.drawCircle( thumbX, thumbSize / 2, thumbSize / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops an unfinished snap; cancel still runs onAnimationEnd, which
                // first puts the thumb on that snap's tick.
                if (animator != null) {
                    if (animator.isRunning()) {
                        animator.cancel();
                        animator = null;
                    }
                }
                downY = event.getY();
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = event.getY() - downY;
                deltaX = event.getX() - downX;
                // A mostly horizontal drag keeps the gesture from the parent and moves the thumb;
                // a mostly vertical one lets the parent take it.
                if (Math.abs(deltaY) < Math.abs(deltaX)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    update(event);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                deltaY = event.getY() - downY;
                deltaX = event.getX() - downX;
                // Snaps after a horizontal drag or a tap with no horizontal movement; after a
                // vertical drag the thumb stays put.
                if (Math.abs(deltaY) < Math.abs(deltaX) || Math.abs(deltaX)==0) {
                    float touchX = event.getX() - translateX;
                    // the target index is taken from the unclamped touch position
                    int progressIndex = (int) (touchX / perWidth);
                    // Rounds to the nearest tick with ties going down: with perWidth 100, 260
                    // gives 2 plus 1 for the remainder 60, while 250 stays 2. A touch at -30
                    // truncates to 0, and its negative remainder never rounds up.
                    if ((touchX % perWidth) > (perWidth / 2)) {
                        progressIndex = progressIndex + 1;
                    }
                    // A touch past the end would give an index beyond the labels, so it is capped
                    // at the last one.
                    if (textArr != null && progressIndex > textArr.length - 1) {
                        progressIndex = textArr.length - 1;
                    }
                    // The snap starts from the clamped touch point, so the thumb first lands under
                    // the finger within the track.
                    float thumbX = touchX;
                    if (thumbX < 0) {
                        thumbX = 0;
                    } else if (thumbX > viewWidth) {
                        thumbX = viewWidth;
                    }
                    startAnim(thumbX, progressIndex);
                }
                break;
        }
        return true;
    }

    private void update(MotionEvent event) {
        float tx = event.getX() - translateX;
        if (tx < 0) {
            tx = 0;
        } else if (tx > viewWidth) {
            tx = viewWidth;
        }
        thumbX = tx;
        invalidate();
    }

    private void startAnim(final float thumbX,final int progressIndex){
        // Target position is index times spacing, e.g. index 3 with perWidth 100 gives 300.
        final float endX = perWidth * progressIndex;
        animator = ObjectAnimator.ofFloat(thumbX, endX);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Qualified with the outer class because the parameter thumbX would otherwise
                // shadow the field.
                SettingProgressView.this.thumbX = (Float) animation.getAnimatedValue();
                invalidate();
            }

        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the thumb exactly on the tick, even after a cancel part way through, before
                // reporting the index.
                SettingProgressView.this.thumbX = endX;
                callBack.getProgressIndex(progressIndex);
                invalidate();
            }

        });
        animator.start();
    }

    float downX;
    float downY;
    float deltaY;
    float deltaX;

    /**
     * Drops the rects and stops a running snap. onMeasure and onDraw dereference the rects, so
     * call this only once the view will not be laid out or drawn again.
     */
    public void recycle() {
        if (rectF != null) {
            rectF.setEmpty();
            rectF = null;
        }
        if (progressRectF != null) {
            progressRectF.setEmpty();
            progressRectF = null;
        }
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
    }

}
