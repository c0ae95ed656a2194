package com.caldevio.kada.coin.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The heading of the VIP page's list of plans.
 */
public class VipHeaderViewHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        TextView title = CoinOptionViews.text(parent.getContext(), 18, Color.parseColor("#333333"));
        title.setText("开通会员");
        return title;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // The heading is the same for every list of plans.
    }
}
