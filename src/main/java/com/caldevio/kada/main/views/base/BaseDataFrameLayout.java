package com.caldevio.kada.main.views.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link BaseFrameLayout} that shows one item of data through {@link #update(Object)}.
 */
public abstract class BaseDataFrameLayout<T> extends BaseFrameLayout {

    public BaseDataFrameLayout(Context context) {
        super(context);
    }

    public BaseDataFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void update(T data);
}
