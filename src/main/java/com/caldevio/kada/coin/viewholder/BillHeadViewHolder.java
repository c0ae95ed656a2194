/*
 * Header row of the coin bill list. It inflates a layout with two auto-fitting text views and
 * fills them from a CoinAmountInfo, using voucherCoin as income and consumeCoin as spending.
 */
package com.caldevio.kada.coin.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.view.AutoFitTextView;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BillHeadViewHolder extends BaseViewHolder<BaseModelVO>{
    private AutoFitTextView tvIncome;
    private AutoFitTextView tvPay;


    @Override
    public View createView(ViewGroup parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_coin_bill,parent,false);
        tvIncome= (AutoFitTextView) view.findViewById(R.id.coin_bill_income_text);
        tvPay= (AutoFitTextView) view.findViewById(R.id.coin_bill_pay_text);
        return view;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        // A null model, or a model of another type, sets no text, so a recycled view keeps its
        // previous numbers.
        if (data.getModel() != null) {
            BaseModel model = data.getModel();
            if (model instanceof CoinAmountInfo) {
                // Both numbers are shown as bare integers with no sign, for example 120 and 45.
                tvIncome.setText(String.valueOf(((CoinAmountInfo) model).getVoucherCoin()));
                tvPay.setText(String.valueOf(((CoinAmountInfo) model).getConsumeCoin()));
            }

        }
    }
}
