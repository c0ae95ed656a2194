/*
 * Sleep-window slider over a 16-hour track from 18:00 to 10:00: a moon handle sets bedtime (18 to
 * 24), a sun handle sets wake-up (5 to 10), with a fill between them and hour labels above.
 * onMeasure splits the width into hour steps and places both handles from the static defaults.
 * Touch-down chooses which handle moves, update snaps its hour while the icon follows the finger,
 * and each release passes the handle type and both hours to the callback.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

/**
 * 睡眠时间进度条
 */
public class SleepTimeProgressView extends View {

    /**
     * Values of moveType; 0 means the touch began between the two handle zones and moves nothing.
     */
    public static final int TYPE_MOVE_SUN = 2;
    public static final int TYPE_MOVE_MOON = 1;
    /**
     * Static and rewritten by updateProgress, so every instance measures its handle positions from
     * the latest times set on any of them.
     */
    public static int DEFAULT_MOON_TIME = 23;
    public static int DEFAULT_SUN_TIME = 6;
    private static final int MIN_MOON_TIME = 18;
    private static final int MAX_SUN_TIME = 10;
    private static final int MIN_SUN_TIME = 5;
    private static final int DAY_TIME = 24;
    private static final int TEXT_SIZE = 11;
    private static final int PROGRESS_HEIGHT = 8;
    private static final int TEXT_PROGRESS_MARGIN = 5;
    private int viewWidth;
    private Paint paint;
    private int progressHeight;
    private int backgroundColor;
    private int progressColor;
    private RectF rectF;
    private RectF progressRectF;
    private float radius;
    private int textProgressMargin;
    private float translateX;
    private Bitmap moonBitmap;
    private Bitmap sunBitmap;
    /**
     * Set in init: maxMoonTime = 24 / 4 = 6 steps from 18:00 to 24:00, allTime = 10 + 6 = 16 steps
     * to 10:00, and minSunTime = 5 + 6 = 11, the step of 5:00.
     */
    private int maxMoonTime;
    private int minSunTime;
    private float ascent;
    private float descent;
    private float timeTextHeight;
    private int maxBitmapHeight;
    private int allTime;
    private int moonTime;
    private int sunTime;
    /**
     * Pixels per hour step, viewWidth / 16 rounded down; 320 px gives 20, and any leftover pixels
     * fall past the 10:00 end.
     */
    private int perWidth;
    private int moveType;
    private float moonX;
    private float sunX;
    /**
     * Drag limits: with perWidth 20 the moon goes up to 120 (24:00) and the sun from 220 (5:00) to
     * 320 (10:00); moonMinWidth keeps its initial 0, the 18:00 end.
     */
    private float moonMaxWidth;
    private float sunMaxWidth;
    private float moonMinWidth;
    private float sunMinWidth;

    public SleepTimeProgressView(Context context) {
        this(context, null);
    }

    public SleepTimeProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepTimeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface SleepTimeProgressCallBack{
        void getProgressIndex(int moveType,int moonTime,int sunTime);
    }
    private SleepTimeProgressCallBack callBack;

    public void setCallBack(SleepTimeProgressCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateProgress(int moonTime,int sunTime) {
        // The static defaults are written too because onMeasure recomputes moonX and sunX from
        // them. If this runs before measuring, perWidth is 0 and both positions stay 0 until the
        // next measure.
        DEFAULT_MOON_TIME = moonTime;
        DEFAULT_SUN_TIME = sunTime;
        this.moonTime = moonTime;
        this.sunTime = sunTime;
        // With perWidth 20: moon 23 gives (23 - 18) * 20 = 100, and sun 6 gives (6 + 24 - 18) * 20
        // = 240.
        moonX = (moonTime - MIN_MOON_TIME) * perWidth;
        sunX = (sunTime + DAY_TIME - MIN_MOON_TIME) * perWidth;
        invalidate();
    }

    private void init(){
        backgroundColor = Color.WHITE;
        progressColor = getResources().getColor(R.color.color_73ff4a);
        maxMoonTime = DAY_TIME/4;
        allTime = MAX_SUN_TIME+maxMoonTime;
        minSunTime = MIN_SUN_TIME+maxMoonTime;
        moonTime = DEFAULT_MOON_TIME;
        sunTime = DEFAULT_SUN_TIME;
        moonBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_sleep_progress_moon);
        sunBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_sleep_progress_sun);
        maxBitmapHeight = Math.max(moonBitmap.getHeight(), sunBitmap.getHeight());
        progressHeight = LocalDisplay.dp2px(PROGRESS_HEIGHT);
        radius = progressHeight / 2;
        int top = (maxBitmapHeight-progressHeight)/2;
        int bottom = top+progressHeight;
        rectF = new RectF(0, top, viewWidth, bottom);
        progressRectF = new RectF(moonX, top, sunX, bottom);
        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setTextSize(LocalDisplay.sp2px(TEXT_SIZE));
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ascent = fontMetrics.ascent;
        descent = fontMetrics.descent;
        timeTextHeight = descent - ascent;
        textProgressMargin = LocalDisplay.dp2px(TEXT_PROGRESS_MARGIN);
    }

    public float getViewHeight() {
        // Two text rows and two margins, plus the taller of the icons and the track.
        return 2*timeTextHeight+2*textProgressMargin+ Math.max(maxBitmapHeight,progressHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if(width>0){
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            viewWidth = width-paddingLeft-paddingRight;
            perWidth = viewWidth / (allTime);
            moonMaxWidth = maxMoonTime* perWidth;
            sunMinWidth = minSunTime * perWidth;
            sunMaxWidth = allTime * perWidth;
            moonX = (DEFAULT_MOON_TIME - MIN_MOON_TIME) * perWidth;
            sunX = (DEFAULT_SUN_TIME + DAY_TIME - MIN_MOON_TIME) * perWidth;
            translateX = (paddingLeft + paddingRight) / 2;
            rectF.right = viewWidth;
            progressRectF.left = moonX;
            progressRectF.right = sunX;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves down one text row and one margin so the handle times fit above the icons, and
        // right by half the horizontal padding.
        canvas.translate(translateX, timeTextHeight+textProgressMargin);
        //背景
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        progressRectF.left = moonX;
        progressRectF.right = sunX;
        paint.setColor(progressColor);
        canvas.drawRect(progressRectF,paint);

        paint.setColor(backgroundColor);
        // Icons are centred on the handle positions, with their tops on the track's row.
        canvas.drawBitmap(moonBitmap,-moonBitmap.getWidth()/2+moonX,0,paint);
        canvas.drawBitmap(sunBitmap,-sunBitmap.getWidth()/2+sunX,0,paint);

        String moonText = ""+moonTime+":00";
        if(moonTime==24) {
            moonText = ""+"0:00";
        }
        float moonWidth = paint.measureText(moonText);
        // The baseline works out to -margin - descent, so the text's bottom sits one margin above
        // the icon row.
        float timeTextY = -textProgressMargin - timeTextHeight - ascent;
        canvas.drawText(moonText,-moonWidth/2+moonX,timeTextY,paint);

        String sunText = ""+sunTime+":00";
        canvas.drawText(sunText,-paint.measureText(sunText)/2+sunX,timeTextY,paint);

        String leftText = ""+MIN_MOON_TIME+":00";
        // The 18:00 and 10:00 end labels sit one margin below the icon row, left-aligned at 0 and
        // right-aligned at viewWidth.
        float leftTextY = textProgressMargin +maxBitmapHeight -ascent;
        canvas.drawText(leftText,0,leftTextY,paint);

        String rightText = ""+MAX_SUN_TIME+":00";
        float width = paint.measureText(rightText);
        canvas.drawText(rightText,viewWidth-width,leftTextY,paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float down = event.getX()-translateX;
                moveType = 0;
                // The start point picks the handle: up to one step past the moon limit selects the
                // moon, and from one step before the sun's minimum the sun. With perWidth 20, x ≤
                // 140 is moon, x ≥ 200 is sun, and neither moves in between.
                if(down<=(moonMaxWidth+ perWidth)){
                    moveType = TYPE_MOVE_MOON;
                }else if(down>=(sunMinWidth- perWidth)){
                    moveType = TYPE_MOVE_SUN;
                }
                downY = event.getY();
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = event.getY() - downY;
                deltaX = event.getX() - downX;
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
                if (Math.abs(deltaY) < Math.abs(deltaX) || Math.abs(deltaX)==0) {
                    update(event);
                }
                // Reported on every release, including vertical drags and touches between the
                // zones (moveType 0), with the hours as they stand.
                if(callBack!=null) {
                    callBack.getProgressIndex(moveType,moonTime,sunTime);
                }
                break;
        }
        return true;
    }

    private void update(MotionEvent event) {
        float touchX = event.getX() - translateX;
        // Rounds to the nearest step with ties going down: with perWidth 20, x 105 gives 5
        // (remainder 5) and 115 gives 6; negatives floor at 0. The step plus 18 is the hour, so
        // step 6 means 24.
        int progressIndex = (int) (touchX / perWidth);
        if ((touchX % perWidth) > (perWidth / 2)) {
            progressIndex=progressIndex+1;
        }
        progressIndex = progressIndex < 0 ? 0 : progressIndex;
        int timeIndex = progressIndex + MIN_MOON_TIME;
        if(moveType==TYPE_MOVE_MOON){
            // The icon follows the finger within its limits while the hour snaps, so it can rest
            // between hour marks.
            if (touchX < moonMinWidth) {
                touchX = moonMinWidth;
            } else if (touchX > moonMaxWidth) {
                touchX = moonMaxWidth;
            }
            moonX = touchX;
            moonTime = timeIndex<=DAY_TIME ? timeIndex<MIN_MOON_TIME ? MIN_MOON_TIME:timeIndex:DAY_TIME;
            invalidate();
        }else if(moveType==TYPE_MOVE_SUN){
            if (touchX < sunMinWidth) {
                touchX = sunMinWidth;
            } else if (touchX > sunMaxWidth) {
                touchX = sunMaxWidth;
            }
            sunX = touchX;
            // Sun hours are past midnight: step 12 gives 30 - 24 = 6, which is then clamped to
            // 5..10.
            timeIndex = timeIndex - DAY_TIME;
            sunTime = timeIndex>MAX_SUN_TIME ? MAX_SUN_TIME : timeIndex<MIN_SUN_TIME ? MIN_SUN_TIME : timeIndex;
            invalidate();
        }
    }

    float downX;
    float downY;
    float deltaY;
    float deltaX;

    /**
     * Frees the icon bitmaps and rects that onMeasure and onDraw use, so call this only once the
     * view is finished.
     */
    public void recycle() {
        if(moonBitmap!=null){
            moonBitmap.recycle();
            moonBitmap=null;
        }
        if(sunBitmap!=null){
            sunBitmap.recycle();
            sunBitmap=null;
        }
        if (rectF != null) {
            rectF.setEmpty();
            rectF = null;
        }
        if (progressRectF != null) {
            progressRectF.setEmpty();
            progressRectF = null;
        }
    }
}
