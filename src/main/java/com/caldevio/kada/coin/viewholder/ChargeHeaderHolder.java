package com.caldevio.kada.coin.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The heading of the coin top-up options.
 */
public class ChargeHeaderHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        TextView title = CoinOptionViews.text(parent.getContext(), 18, Color.parseColor("#333333"));
        title.setText("充值咔哒币");
        return title;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // The heading is the same whatever the options are.
    }
}
