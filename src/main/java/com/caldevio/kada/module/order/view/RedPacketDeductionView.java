/*
 * Shows the red-packet deduction row of an order: a title, a detail text and a detail view. The
 * two update overloads pick the title and text from collectType, the deduction amount and
 * canDeduction, and the row is enabled exactly when the detail view ends up visible.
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
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class RedPacketDeductionView extends BaseLinearLayout {

    @BindView(R.id.deductionTitleView)
    TextView deductionTitleView;
    @BindView(R.id.deductionDetailTextView)
    TextView deductionDetailTextView;
    @BindView(R.id.deductionDetailImageView)
    View deductionDetailImageView;


    public RedPacketDeductionView(Context context) {
        super(context);
    }

    public RedPacketDeductionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
    }

    /**
     * @param collectType      0 单品  1合集
     * @param redPacketsAmount 红包优惠
     * */
    public void update(int collectType, long redPacketsAmount, boolean canDeduction) {
        // Delegates with totalAmount 0, so the title that includes the total would show 0.
        update(collectType,0l,redPacketsAmount, canDeduction);
    }

    /**
     * @param collectType      0 单品  1合集
     * */
    public void update(int collectType,long totalAmount,long redPacketsAmount, boolean canDeduction) {
        // Reset to the default title on each call so a total title from an earlier call does not
        // linger.
        deductionTitleView.setText(R.string.red_packet_deduction_title_default);
        // The detail view shows only when deduction is possible, the type is not 0 and the amount
        // is non-zero; e.g. type 1, amount 500 and canDeduction true make it visible.
        deductionDetailImageView.setVisibility(canDeduction && collectType !=0 && redPacketsAmount !=0 ?View.VISIBLE:View.GONE);
        int noDeductionTextResId = R.string.no_red_packet_deduction_1;
        if (collectType == 0) {
            // For type 0, canDeduction picks no_support_red_packet_deduction, otherwise
            // no_red_packet_deduction_1 stays.
            noDeductionTextResId = canDeduction ? R.string.no_support_red_packet_deduction : noDeductionTextResId;
            deductionDetailTextView.setText(noDeductionTextResId);
        } else if (collectType == 1) {
            String defultText = AppUtils.getString(canDeduction ? R.string.no_red_packet_deduction : noDeductionTextResId);
            String text = defultText;
            if(redPacketsAmount > 0){
                String format = AppUtils.getString(R.string.red_packets_amount);
                // A positive amount replaces the default text; 500 becomes 500/100f = 5.0 before
                // formatting.
                text = String.format(format,PriceUtil.formatPrice(String.valueOf((float)redPacketsAmount /100)));
            }else if(canDeduction){
                // Only with no positive amount but deduction allowed does the title switch to the
                // total, e.g. totalAmount 1200 shown from 12.0.
                deductionTitleView.setText(String.format(AppUtils.getString(R.string.red_packet_deduction_title), PriceUtil.formatPrice(String.valueOf((float) totalAmount / 100))));

            }
            deductionDetailTextView.setText(text);
        }

        // For collectType values other than 0 or 1 the detail text keeps its previous value; the
        // enabled state follows the visibility computed above.
        setEnabled(deductionDetailImageView.getVisibility() ==VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_red_packet_deduction;
    }
}
