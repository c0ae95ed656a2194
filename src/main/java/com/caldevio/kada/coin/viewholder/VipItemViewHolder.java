package com.caldevio.kada.coin.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.coin.model.VipInfo;

/**
 * A VIP plan with its price, framed when selected; a tap selects it through the row's callback.
 */
public class VipItemViewHolder extends DataViewHolder<BaseModelVO> {
    TextView option;
    VipInfo info;
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        option = CoinOptionViews.text(parent.getContext(), 16, 0);
        option.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (callback != null && info != null) {
                    callback.onItemClick(info);
                }
            }
        });
        return option;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        if (data == null || !(data.getModel() instanceof VipInfo)) {
            return;
        }
        info = (VipInfo) data.getModel();
        callback = data.getCallback();
        option.setText("¥" + info.getPrice());
        CoinOptionViews.frame(option, info.isSelected());
    }
}
