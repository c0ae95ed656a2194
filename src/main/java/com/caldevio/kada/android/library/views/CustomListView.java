package com.caldevio.kada.android.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that can sit inside a vertically paging parent (setViewGroup): it keeps the touch while
 * it can still scroll in the drag's direction, and hands the drag to the parent once it has reached
 * its top or bottom.
 */
public class CustomListView extends ListView {

    private ViewGroup viewGroup;
    private float lastY;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (viewGroup != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    viewGroup.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    // dy < 0 drags the content up, towards the bottom of the list.
                    boolean canScroll = dy < 0 ? canScrollVertically(1) : canScrollVertically(-1);
                    viewGroup.requestDisallowInterceptTouchEvent(canScroll);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
