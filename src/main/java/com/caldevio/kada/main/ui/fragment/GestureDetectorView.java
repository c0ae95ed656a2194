/*
 * A FrameLayout that can be handed a content ViewGroup, a bottom view and a top view through
 * setters, and that has fields for tracking a touch (a pending and a moving flag, and the down
 * coordinates). None of its methods read those fields, and all its constructors and overrides pass
 * straight to FrameLayout, so it lays out and routes touches just like a plain FrameLayout.
 */
package com.caldevio.kada.main.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GestureDetectorView extends FrameLayout
{

    boolean pending = false;
    boolean moving = false;
    float downX = 0;
    float downY = 0;



    private ViewGroup contentContainer;

    private View bottomContainer;

    private View topContainer;

    public void setContentContainer(ViewGroup contentContainer) {
        this.contentContainer = contentContainer;
    }

    public void setBottomContainer(View bottomContainer) {
        this.bottomContainer = bottomContainer;
    }

    public void setTopContainer(View topContainer) {
        this.topContainer = topContainer;
    }

    public GestureDetectorView(Context context)
    {
        super(context);
    }

    public GestureDetectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GestureDetectorView(
            Context context, AttributeSet attrs, int defStyle
    )
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * Dispatch, interception and touch handling each defer to FrameLayout, so children receive
     * events as usual and the stored containers play no part in routing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
