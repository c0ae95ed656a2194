/*
 * Renders one coin bill row. createView inflates the bill layout and keeps its two auto-fit text
 * views, and bindData later writes the model's voucher and consumed coin counts into them, so
 * createView must run before any bindData call.
 */
package com.caldevio.kada.coin.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.view.AutoFitTextView;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * 卡币账单
 */
public class CoinAmountViewHolder extends DataViewHolder<BaseModelVO> {
    private AutoFitTextView incomeText;
    private AutoFitTextView payText;

    @Override
    public View createView(ViewGroup viewGroup){
        // The row is inflated against the parent but not attached, so the list container lays it
        // out and attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_coin_bill, viewGroup, false);
        incomeText = view.findViewById(R.id.coin_bill_income_text);
        payText = view.findViewById(R.id.coin_bill_pay_text);
        return view;
    }

    /**
     * Income shows the voucher coin and pay shows the consumed coin. data must not be null. Any
     * other model type leaves the previous values on screen.
     */
    @Override
    public void bindData(int i, BaseModelVO data){
        if(data.getModel()!=null){
            BaseModel model = data.getModel();
            if(model instanceof CoinAmountInfo){
                // String.valueOf gives setText text rather than the raw value, which for an int
                // would be read as a string resource id.
                incomeText.setText(String.valueOf(((CoinAmountInfo) model).getVoucherCoin()));
                payText.setText(String.valueOf(((CoinAmountInfo) model).getConsumeCoin()));
            }
        }
    }
}
