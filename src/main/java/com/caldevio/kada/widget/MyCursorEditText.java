/*
 * An EditText whose cursor drawable can be set in XML. When the MyCursorEditText styleable gives a
 * nonzero resource at index 0, that id is written by reflection into TextView's private cursor
 * field during construction.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.logger.LogHelper;

import java.lang.reflect.Field;

public class MyCursorEditText extends EditText {

    /**
     * Takes no attributes, so the default cursor is kept.
     */
    public MyCursorEditText(Context context) {
        super(context);
    }

    public MyCursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributeSet(context, attrs);
    }

    public MyCursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(context, attrs);
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.MyCursorEditText);
                // A missing attribute or a zero resource id leaves the default cursor as it is.
                if (array.hasValue(0)) {
                    int resId = array.getResourceId(0, 0);
                    if (resId != 0) {
                        // Set the cursor drawable through the hidden TextView field
                        Field mCursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableResField.setAccessible(true);
                        mCursorDrawableResField.set(this, resId);
                    }
                }
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            } finally {
                // The TypedArray is recycled in finally, so it is returned even when reflection
                // throws.
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

}
