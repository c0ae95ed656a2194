package com.caldevio.kada.store.ui.state;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.OrderModel;

/**
 * The state of an order that is not paid yet, with the amount due; the page's bottom bar pays it.
 */
public class WaitPayHolder extends DataViewHolder<BaseModelVO> {
    StateRow row;

    @Override
    public View createView(ViewGroup parent) {
        row = new StateRow(parent.getContext());
        return row.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        String due = "";
        if (itemData != null && itemData.getModel() instanceof OrderModel) {
            due = "需付款：¥" + PriceFormatter.format(((OrderModel) itemData.getModel()).getTotal_fee()) + "，";
        }
        row.show("等待付款", due + "请尽快完成支付，超时订单将自动关闭");
    }
}
