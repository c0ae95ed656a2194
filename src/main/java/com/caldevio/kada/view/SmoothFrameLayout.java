/*
 * Animates this frame layout from a horizontal band of the screen to the full screen size. The
 * caller first passes the band's top Y and height to setOriginalInfo and then calls
 * startTransform. On the first call, initTransform builds the start and end rectangles from those
 * values and from the screen size read at construction. A ValueAnimator then interpolates left,
 * top, width and height over 3000 ms. Each frame writes the width and height into the layout
 * params and the top into the view's Y.
 */
package com.caldevio.kada.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.caldevio.KaDaApplication;
import com.caldevio.utils.ScreenUtil;

import java.lang.reflect.Field;

/**
 *平滑效果层布局，实现布局的平滑拉伸、缩小效果
 */
public class SmoothFrameLayout extends FrameLayout {


    private static final int STATE_NORMAL = 0;
    private static final int STATE_TRANSFORM_IN = 1;
    private static final int STATE_TRANSFORM_OUT = 2;
    private int mState = STATE_NORMAL;

    /**
     * Created in init.
     */
    private Matrix mSmoothMatrix;//平滑转换变换
    private boolean mTransformStart = false;//开始变换

    /**
     * Band origin and height from setOriginalInfo; initTransform reads them only when it first
     * builds mTransfrom, so they must be set before the first startTransform call.
     */
    float startY;
    int height;
    private final int mBgColor=0xffffff;
    private TransformListener mTransformListener;
    private int screenWidth;
    private int screenHeight;

    public SmoothFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SmoothFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmoothFrameLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Screen size is read once per instance from the application context, so the end rectangle
        // always covers the screen size seen at construction.
        screenHeight = ScreenUtil.getScreenHeight(KaDaApplication.getInstance());
        screenWidth = ScreenUtil.getScreenWidth(KaDaApplication.getInstance());
        mSmoothMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setColor(mBgColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置 原始的位置Y和高度
     * @param startY void ;手指初始点击的Y轴位置
     * @param height ;手指初始点击控件的高（如果控件不全在屏幕内，高度只是可见范围）
     */
    public void setOriginalInfo(float startY,int height) {
        // Calling this after the first startTransform has no effect on later animations, because
        // the cached mTransfrom is reused.
        this.startY = startY;
        this.height=height;
    }


    private int mOriginalWidth;
    private int mOriginalHeight;
    private float mOriginalLocationY;
    private float mOriginalLocationX;
    /**
     * Holds start and end scales and rectangles plus the current values, which initStartIn or
     * initStartOut reset to one end of the transition.
     */
    private class Transfrom {
        float startScale;//整体起始等比缩放比例
        float endScale;//整体结束等比缩放比例
        float startXScale;//起始X缩放比例
        float startYScale;
        float endXScale;
        float endYScale;

        LocationSizeF startRect;//开始大小位置
        LocationSizeF endRect;//结束大小位置

        float scale;//整体等比缩放比例
        float scaleX;//X缩放比例
        float scaleY;//Y缩放比例
        void initStartIn() {
            scale=startScale;
            scaleX=startXScale;
            scaleY=startYScale;
            try {
                // Cloning keeps later edits to rect from altering startRect; a shallow copy is
                // enough because every field of LocationSizeF is a primitive.
                rect = (LocationSizeF) startRect.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        void initStartOut() {
            scale=endScale;
            scaleX=endXScale;
            scaleY=endYScale;
            try {
                rect = (LocationSizeF) endRect.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        LocationSizeF rect;//当前大小位置，控制当前大小使用

    }

    private Transfrom mTransfrom;//平滑转换对象

    /**
     * Position and size of the layout; width and height are ints so they can be animated with
     * ofInt holders and written straight into layout params.
     */
    private class LocationSizeF implements Cloneable {
        //(left, top) 为原点
        float left; //左边边界距离原点的位置
        float top;  //上边边界距离原点的位置
        int width;
        int height;

        @Override
        public String toString(){
            return "[left:"+left+" top:"+top+" width:"+width+" height:"+height+"]";
        }

        /**
         * 浅拷贝
         *
         * @return Object
         * @throws CloneNotSupportedException
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the public static status_bar_height field of the internal dimen class to get a
            // resource id, then converts it to pixels; any failure along the way is caught and 0
            // is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    private void initTransform() {
        // Built once and cached, so the start band is fixed by the values present at the first
        // call.
        if (mTransfrom == null) {
            mTransfrom = new Transfrom();
            float xStartScale = 1;//图片拉伸超出屏幕范围,不缩小,展示全部
            // Band height as a fraction of the screen, e.g. 600 / 1920 = 0.3125; the float cast
            // avoids integer division giving 0. startScale takes the smaller of 1 and this ratio,
            // so a band taller than the screen keeps a scale of 1.
            float yStartScale = (float) height / screenHeight;
            if (xStartScale > yStartScale) {
                mTransfrom.startScale = yStartScale;
            } else {
                mTransfrom.startScale = xStartScale;
            }
            mTransfrom.startXScale = xStartScale;
            mTransfrom.startYScale = yStartScale;


            // Both end scales are 1, so endScale is 1 whichever branch runs.
            float yEndScale = 1;
            float xEndScale = 1;
            if (xEndScale < yEndScale) {
                mTransfrom.endScale = xEndScale;
            } else {
                mTransfrom.endScale = yEndScale;
            }
            mTransfrom.endXScale = xEndScale;
            mTransfrom.endYScale = yEndScale;
            // Start rectangle: full screen width, placed at the band's Y with the band's height.
            mTransfrom.startRect = new LocationSizeF();
            mTransfrom.startRect.left = 0;
            mTransfrom.startRect.top = startY ;
            mTransfrom.startRect.width = screenWidth;
            mTransfrom.startRect.height = height;

            // End rectangle: the whole screen, from the origin.
            mTransfrom.endRect = new LocationSizeF();

            int bitmapEndWidth = screenWidth;
            int bitmapEndHeight = screenHeight;
            mTransfrom.endRect.left = 0;
            mTransfrom.endRect.top = 0;
            mTransfrom.endRect.width = bitmapEndWidth;
            mTransfrom.endRect.height = bitmapEndHeight;

        }
    }


    /**
     * 开始缩放，需要指定相关的参数
     *
     */
    public void startTransform() {
        initTransform();
        // Each call builds and starts a new animator.
        ValueAnimator valueAnimator=new ValueAnimator();
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The holder names are the keys the update listener passes to getAnimatedValue, so a name
        // here must match the one read there.
        PropertyValuesHolder scaleHolder=PropertyValuesHolder.ofFloat("scale",mTransfrom.startScale,mTransfrom.endScale);
        PropertyValuesHolder leftHolder=PropertyValuesHolder.ofFloat("left", mTransfrom.startRect.left,mTransfrom.endRect.left);
        PropertyValuesHolder topHolder=PropertyValuesHolder.ofFloat("top", mTransfrom.startRect.top, mTransfrom.endRect.top);
        PropertyValuesHolder widthHolder=PropertyValuesHolder.ofInt("width", mTransfrom.startRect.width, mTransfrom.endRect.width);
        PropertyValuesHolder heightHolder=PropertyValuesHolder.ofInt("height", mTransfrom.startRect.height, mTransfrom.endRect.height);
        valueAnimator.setValues(scaleHolder,leftHolder,topHolder,widthHolder,heightHolder);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public synchronized void onAnimationUpdate(ValueAnimator animation) {
                // The casts rely on width and height being ofInt holders and top being an ofFloat
                // holder. Each frame sets the size through the layout params, lays the view out
                // again and moves it vertically.
                getLayoutParams().width = (Integer) animation.getAnimatedValue("width");
                getLayoutParams().height = (Integer) animation.getAnimatedValue("height");
                requestLayout();
                setY((Float) animation.getAnimatedValue("top"));
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private Paint mPaint;//画笔

    /**
     * 设置缩放监听器
     * @param listener  TransformListener
     */
    public void setOnTransformListener(TransformListener listener){
        this.mTransformListener=listener;
    }

    /**
     * Callback with the transform state as an int.
     */
    public interface TransformListener{
        public void onTransformComplete(int state);
    }


}
