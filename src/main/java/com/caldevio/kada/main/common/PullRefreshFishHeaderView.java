/*
 * Shows the fish drawable as a pull-to-refresh header. PtrFrameLayout calls the PtrUIHandler
 * methods as the pull moves and the refresh starts and ends, and each call is passed on to the
 * drawable. The view sizes itself to the drawable's header height and redraws whenever the
 * drawable asks for it. setUp must be called on the frame so the header stays open at that height
 * while the list refreshes.
 */
package com.caldevio.kada.main.common;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header that draws the swimming fish of PullRefreshDrawable: the fish follows the
 * pull, and spins while the list refreshes.
 */
public class PullRefreshFishHeaderView extends View implements PtrUIHandler {

    /**
     * Created once in the constructor and used by every callback. Nothing here replaces it, so
     * verifyDrawable can compare it by identity.
     */
    private PullRefreshDrawable drawable;

    public PullRefreshFishHeaderView(Context context) {
        super(context);
        drawable = new PullRefreshDrawable(context, this);
        // With this view as the callback, the drawable's invalidate requests reach the view and
        // redraw the animation.
        drawable.setCallback(this);
    }

    /**
     * Makes the frame keep the header open at the drawable's height while refreshing.
     */
    public void setUp(PtrFrameLayout frame) {
        frame.setOffsetToKeepHeaderWhileLoading(drawable.getHeaderHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed to the drawable's height plus vertical padding, whatever the parent
        // offers. Only the width follows the parent's spec.
        int height = drawable.getHeaderHeight() + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are in the view's own coordinates. A layout from 0 to 1080 by 0 to 200 gives
        // bounds of 0, 0, 1080, 200.
        drawable.setBounds(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        // Without this check, invalidate requests from the drawable would be ignored and the fish
        // would not animate.
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // A reset on both reset and prepare means each new pull starts from the drawable's initial
        // state.
        drawable.resetState();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        drawable.resetState();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        drawable.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        drawable.stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // The percent is capped at 1, so a pull past the full distance, such as 1.4, still draws
        // as full progress.
        float percent = Math.min(1f, indicator.getCurrentPercent());
        // The fish follows the finger only while the pull is being prepared. Moves during a
        // refresh or its completion leave the drawable alone.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            drawable.setPullOffset(indicator.getCurrentPosY());
            drawable.setPullProgress(percent);
        }
    }
}
