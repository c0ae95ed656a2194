/*
 * Builds a two-line block for an order's delivery address and fills it through showAddress, which
 * both bindData and subclasses can call. The views are protected, so a subclass can reuse this
 * layout and its text views.
 */
package com.caldevio.kada.store.ui.state;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.AddressModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The delivery address of an order: the consignee with the phone number, and the address.
 */
public class AddressHolder extends DataViewHolder<BaseModelVO> {
    protected LinearLayout layout;
    protected TextView person;
    protected TextView address;

    @Override
    public View createView(ViewGroup parent) {
        layout = StoreRowViews.column(parent.getContext());
        person = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.TEXT_COLOR);
        layout.addView(person);
        address = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        layout.addView(address);
        return layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Null data and a model of another type both become null, which showAddress renders as a
        // placeholder.
        AddressModel model = itemData != null && itemData.getModel() instanceof AddressModel
                ? (AddressModel) itemData.getModel() : null;
        showAddress(model);
    }

    protected void showAddress(AddressModel model) {
        // With no address the first line shows a bare label and the second is cleared, so a holder
        // bound again never keeps an earlier address.
        if (model == null) {
            person.setText("收货地址");
            address.setText("");
            return;
        }
        // Consignee and mobile share one line, separated by two spaces.
        person.setText("收货人：" + model.getConsignee() + "  " + model.getMobile());
        address.setText("收货地址：" + model.getAddress());
    }
}
