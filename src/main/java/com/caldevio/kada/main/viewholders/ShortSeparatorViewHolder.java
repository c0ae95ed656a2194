/*
 * Big separator variant whose initView sets the inner layout to 15dp high and makes the root
 * transparent before any bind color applies.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;

public class ShortSeparatorViewHolder extends BigSeparatorViewHolder {

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.layout).getLayoutParams().height = DensityUtils.dip2px(15);
        rootView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }
}
