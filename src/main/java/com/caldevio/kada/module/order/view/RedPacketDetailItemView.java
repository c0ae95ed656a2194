/*
 * Shows one red packet used against an order: remaining and total face value, the used part, an
 * end time, a memo, a usage bar and the amount applied to this order. update reads every value
 * from one RedPacketDeductionItemInfo; money fields are in hundredths and are divided by 100
 * before PriceUtil.formatPrice.
 */
package com.caldevio.kada.module.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;
import com.caldevio.kada.module.order.model.RedPacketDeductionItemInfo;

/**
 * <p> 用于显示红包优惠中每一个红包的详情
 */
public class RedPacketDetailItemView extends BaseDataRelativeLayout<RedPacketDeductionItemInfo> {

    @BindView(R.id.leftLayout)
    View leftLayout;
    @BindView(R.id.remainTextView)
    TextView remainTextView;
    @BindView(R.id.endTimeTextView)
    TextView endTimeTextView;
    @BindView(R.id.memoTextView)
    TextView memoTextView;
    @BindView(R.id.useProgressView)
    RedPacketProgressView useProgressView;
    @BindView(R.id.totalTextView)
    TextView totalTextView;
    @BindView(R.id.usedTextView)
    TextView usedTextView;
    @BindView(R.id.rightLayout)
    View rightLayout;
    @BindView(R.id.currentDeductionTextView)
    TextView currentDeductionTextView;

    public RedPacketDetailItemView(Context context) {
        super(context);
    }

    public RedPacketDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(RedPacketDeductionItemInfo data) {
        // A null item keeps whatever the view showed before.
        if (data == null) {
            return;
        }

        long faceValue = data.getFaceValue();
        long currFaceValue = data.getCurrFaceValue();

        remainTextView.setText(PriceUtil.formatPrice(String.valueOf((float) currFaceValue / 100)));
        // The end time is inserted into the red_packet_end_time format as given, with no date
        // formatting here.
        endTimeTextView.setText(String.format(AppUtils.getString(R.string.red_packet_end_time), data.getEndTime()));
        memoTextView.setText(data.getMemo());
        // The bar takes the remaining share: face 1000 and current 250 give 250/1000 = 0.25.
        useProgressView.setPercent((float) currFaceValue / (float) faceValue);
        totalTextView.setText(String.format(AppUtils.getString(R.string.red_packet_total), PriceUtil.formatPrice(String.valueOf((float) faceValue / 100))));
        // Used is face minus current: (1000 - 250) / 100 = 7.5.
        usedTextView.setText(String.format(AppUtils.getString(R.string.red_packet_used), PriceUtil.formatPrice(String.valueOf((float) (faceValue - currFaceValue) / 100))));
        // The amount applied to this order, separate from the remaining value shown above.
        currentDeductionTextView.setText(PriceUtil.formatPrice(String.valueOf((float) data.getRedPacketsPay() / 100)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_red_packet_detail_item;
    }

}
