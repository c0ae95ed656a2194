/*
 * A FrameLayout that inflates common_list_view_footer into itself when built; the shorter
 * constructors pass null attributes and style 0 to the three-argument one.
 */
package com.caldevio.kada.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.FixedViewFlipper;

public class ListViewFooter extends FrameLayout {
    FixedViewFlipper viewFlipper;

    public ListViewFooter(Context context) {
        this(context, null);
    }

    public ListViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views as children of the footer.
        LayoutInflater.from(context).inflate(R.layout.common_list_view_footer, this);
    }
}
