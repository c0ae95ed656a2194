package com.caldevio.kada.main.views.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link BaseLinearLayout} that shows one item of data through {@link #update(Object)}.
 */
public abstract class BaseDataLinearLayout<T> extends BaseLinearLayout {

    public BaseDataLinearLayout(Context context) {
        super(context);
    }

    public BaseDataLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void update(T data);
}
