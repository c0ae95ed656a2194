/*
 * Row of the coin bill list. It shows a BillInfo's formatted creation time and memo on two lines,
 * and its coin amount with a sign chosen by whether the entry is income.
 */
package com.caldevio.kada.coin.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.model.BillInfo;
import com.caldevio.kada.coin.view.AutoFitTextView;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.HHTimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BillListViewHolder extends BaseViewHolder<BaseModelVO>{

    private AutoFitTextView autoFitTextView;
    private TextView tvBill;
    @Override
    public View createView(ViewGroup parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_coin_bill_list,parent,false);
        tvBill= (TextView) view.findViewById(R.id.coin_bill_list_text);
        autoFitTextView= (AutoFitTextView) view.findViewById(R.id.coin_bill_list_num);

        return view;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        BaseModel model = data.getModel();
        if (model != null) {
            // Models of other types set nothing, so the row keeps its earlier text.
            if (model instanceof BillInfo) {
                BillInfo info= (BillInfo) model;
                // The date and memo are joined by a newline, so the memo always starts on the
                // second line.
                tvBill.setText(HHTimeUtil.getBillData(info.getCreateTime())+"\n"+info.getMemo());
                int coins= info.getCoin();

                // Only an exact match on 收入 gives +. For example, coin 30 shows +30 for 收入 and -30
                // for any other name, null included.
                if(TextUtils.equals(info.getDrawTypeName(),"收入")){
                    autoFitTextView.setText("+"+coins);
                }else {
                    autoFitTextView.setText("-"+coins);
                }
            }
        }
    }
}
