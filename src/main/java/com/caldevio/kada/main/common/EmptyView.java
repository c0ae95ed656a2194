/*
 * A FrameLayout with no behaviour of its own; the shorter constructors pass null attributes and
 * default style 0 to the three-argument one.
 */
package com.caldevio.kada.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EmptyView extends FrameLayout {
    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
