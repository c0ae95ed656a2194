/*
 * A static footer for the deduction details: it only supplies a layout resource id to its base
 * class, with no data binding or update method.
 */
package com.caldevio.kada.module.order.view;

import android.content.Context;
import android.util.AttributeSet;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

/**
 * <p> 用于显示优惠明细详情的footerView
 */
public class RedPacketDeductionDetailFooterView extends BaseFrameLayout {

    public RedPacketDeductionDetailFooterView(Context context) {
        super(context);
    }

    public RedPacketDeductionDetailFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_deduction_detail_footer;
    }

}
