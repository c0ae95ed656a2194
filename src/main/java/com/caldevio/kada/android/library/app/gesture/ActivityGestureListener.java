/*
 * Classifies a fling as a mostly horizontal swipe to the left or right and stores that direction.
 * A later doFling call forwards the stored direction to the registered FlingGestureListener.
 * onFling only records the direction and returns true on a match, so the caller must call doFling
 * for the callback to fire. The stored direction is never cleared, so it stays in place after a
 * fling that does not match.
 */
package com.caldevio.kada.android.library.app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ActivityGestureListener extends GestureDetector.SimpleOnGestureListener{

    private int SWIPE_MIN_DISTANCE = 60;

    private int screenWidth;
    private int scale;
    private FlipingType flipingType;

    private FlingGestureListener flingGestureListener;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        try {
            int horizontalDis = Math.abs((int) (e1.getX() - e2.getX()));
            int verticalDis  = Math.abs((int) (e1.getY() - e2.getY()));
            // The angle is measured from the vertical axis in radians, so the 1.10 threshold
            // passes only mostly horizontal moves; for example, 100 px across and 40 px down gives
            // about 1.19 and passes.
            double angle = Math.atan2(horizontalDis, verticalDis);
            if(Double.compare(angle, 1.10) == 1){
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE){
                    flipingType = FlipingType.TO_LEFT;
                    return true;
                }
                // A rightward swipe must also start near the left screen edge, while a leftward
                // one may start anywhere.
                if( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && isNearScreenEdge(e1.getX())){
                    flipingType = FlipingType.TO_RIGHT;
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        // This is also reached when anything thrown during classification is swallowed.
        return false;
    }

    private boolean isNearScreenEdge(float x) {
        if(screenWidth <= 0 || scale <= 0){
            return true;
        }
        // With integer division, a width of 1080 and a scale of 3 accept starts at x ≤ 360; if the
        // width or scale is unset, any start is accepted.
        if(x <= screenWidth/scale){
            return true;
        }
        return false;

    }

    /**
     * Does nothing until both a listener and a direction are set.
     */
    public void doFling(){
        if(flingGestureListener == null){
            return;
        }
        if(flipingType == null){
            return;
        }
        switch(flipingType){
        case TO_RIGHT:
            flingGestureListener.onFlipToRight();
            break;
        case TO_LEFT:
            flingGestureListener.onFlipToLeft();
            break;
        case TO_UP:
            flingGestureListener.onFlipToUp();
            break;
        case TO_DOWN:
            flingGestureListener.onFlipToDown();
            break;
        default:
            break;
        }
    }

    public FlipingType getFlipingType() {
        return flipingType;
    }

    public void setFlingGestureListener(FlingGestureListener flingGestureListener) {
        this.flingGestureListener = flingGestureListener;
    }

    /**
     * 设置可以响应滑动的最小距离
     * @param distance
     */
    public void setDistance(int distance){
        this.SWIPE_MIN_DISTANCE = distance;
    }

    /**
     * 设置离屏幕多远可以向右划回
     * @param screenWidth
     * @param scale scale=1，就是全屏都可以滑动， scale=2就是在二分之一屏幕处划动，scale=3就是三分之一屏幕处滑动
     */
    public void setNearScreen(int screenWidth,int scale){
        this.screenWidth = screenWidth;
        this.scale = scale;
    }
}
