package com.caldevio.kada.main.views.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link BaseRelativeLayout} that shows one item of data through {@link #update(Object)}.
 */
public abstract class BaseDataRelativeLayout<T> extends BaseRelativeLayout {

    public BaseDataRelativeLayout(Context context) {
        super(context);
    }

    public BaseDataRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void update(T data);
}
