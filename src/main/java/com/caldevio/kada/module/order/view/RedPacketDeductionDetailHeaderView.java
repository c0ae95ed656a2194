/*
 * Header for the red-packet deduction details: a nested OrderCollectInfoView for the product plus
 * two amount texts. doInitView lays the children out vertically with 18dp side padding, and update
 * passes the product fields into the nested view and formats two amounts, both from one
 * RedPacketDeductionInfo.
 */
package com.caldevio.kada.module.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.order.model.RedPacketDeductionInfo;

/**
 * <p> 用于显示优惠明细详情的headerView
 */
public class RedPacketDeductionDetailHeaderView extends BaseDataLinearLayout<RedPacketDeductionInfo> {

    @BindView(R.id.orderCollectInfoView)
    OrderCollectInfoView orderCollectInfoView;
    @BindView(R.id.collectDeductionAmountView)
    TextView             collectDeductionAmountView;
    @BindView(R.id.redPacketDeductionAmountView)
    TextView             redPacketDeductionAmountView;

    public RedPacketDeductionDetailHeaderView(Context context) {
        super(context);
    }

    public RedPacketDeductionDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
        int paddingHorizontal = LocalDisplay.dp2px(18);
        // Horizontal padding only; top and bottom stay 0.
        setPadding(paddingHorizontal, 0 , paddingHorizontal, 0);
    }

    @Override
    public void update(RedPacketDeductionInfo data) {
        // A null model leaves the previous content in place.
        if (data == null) {
            return;
        }
        // The order price goes through OrderCollectInfoView.update, which does its own division by
        // 100 and its own cover sizing.
        orderCollectInfoView.update(data.getCollectType(), data.getCoverUrl(), data.getProductName(), data.getOrderPrice());
        // Amounts are in hundredths: 350 becomes 350/100f = 3.5 before PriceUtil.formatPrice and
        // the product_price format.
        collectDeductionAmountView.setText(String.format(AppUtils.getString(R.string.product_price), PriceUtil.formatPrice(String.valueOf(((float) data.getRedPacketsDeductionAmount() / 100)))));
        // This text shows getRedPacketsPay, while the line above shows
        // getRedPacketsDeductionAmount.
        redPacketDeductionAmountView.setText(String.format(AppUtils.getString(R.string.product_price), PriceUtil.formatPrice(String.valueOf(((float) data.getRedPacketsPay() / 100)))));
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_deduction_detail_header;
    }
}
