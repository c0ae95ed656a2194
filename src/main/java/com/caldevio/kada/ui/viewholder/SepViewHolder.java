/*
 * Inflates the separator layout and gives it full-width list-row params whose height comes from
 * the constructor in dp. The height is converted with DensityUtils.dip2px each time initView
 * builds the view.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;

/**
 * A blank band between the sections of a list; the subclasses differ only in its height.
 */
public class SepViewHolder extends BaseViewHolder {
    private final int heightDp;

    public SepViewHolder(Context context) {
        // A plain separator is 10 dp high; subclasses pass their own height through the protected
        // constructor.
        this(context, 10);
    }

    protected SepViewHolder(Context context, int heightDp) {
        super(context);
        this.heightDp = heightDp;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.seperator_layout, null);
        // AbsListView params are used because the band is a row of a list; for example, 10 dp
        // becomes dip2px(10) pixels of height.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(heightDp)));
        return view;
    }
}
