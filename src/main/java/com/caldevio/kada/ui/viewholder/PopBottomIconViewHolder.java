package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;

/**
 * The closing row at the foot of the category pop-up, in the frame of its top row.
 */
public class PopBottomIconViewHolder extends BaseViewHolder {

    public PopBottomIconViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.topicon_layout, null);
        ViewGroup layout = (ViewGroup) getChildView(view, R.id.layout);
        layout.getLayoutParams().height = DensityUtils.dip2px(40);
        return view;
    }
}
