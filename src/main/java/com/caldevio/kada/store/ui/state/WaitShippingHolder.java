package com.caldevio.kada.store.ui.state;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The state of a paid order that is not shipped yet.
 */
public class WaitShippingHolder extends DataViewHolder<BaseModelVO> {
    StateRow row;

    @Override
    public View createView(ViewGroup parent) {
        row = new StateRow(parent.getContext());
        row.show("等待发货", "付款成功，商品正在打包中");
        return row.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the state needs nothing of the order
    }
}
