package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The phone number and code field of the register and phone binding pages.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
