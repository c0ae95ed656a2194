package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.caldevio.kada.main.views.HeaderGridView;

/**
 * The pull-to-refresh fork's grid with full-width header rows: the app's own HeaderGridView does
 * that work.
 */
public class GridViewWithHeaderAndFooter extends HeaderGridView {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
