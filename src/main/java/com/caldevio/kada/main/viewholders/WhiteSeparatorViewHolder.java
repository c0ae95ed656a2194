/*
 * Big separator variant whose initView sets the inner layout to 30dp high and the root to white; a
 * non-zero SeparatorVO color still overrides it.
 */
package com.caldevio.kada.main.viewholders;

import android.graphics.Color;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;

public class WhiteSeparatorViewHolder extends BigSeparatorViewHolder {

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.layout).getLayoutParams().height = DensityUtils.dip2px(30);
        rootView.setBackgroundColor(Color.WHITE);
    }
}
