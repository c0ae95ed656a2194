package com.caldevio.kada.store.ui.address;

import com.caldevio.kada.R;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.AddressModel;
import com.caldevio.kada.store.ui.state.AddressHolder;

/**
 * An address of the list. The row carries its address under R.id.view_holder_item, where the
 * list reads it when the row is tapped.
 */
public class AddressItemHolder extends AddressHolder {

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        super.bindData(position, itemData);
        layout.setTag(R.id.view_holder_item, itemData == null ? null : itemData.getModel());
    }

    @Override
    protected void showAddress(AddressModel model) {
        if (model == null) {
            return;
        }
        person.setText(model.getConsignee() + "  " + model.getMobile());
        address.setText(model.getAddress());
    }
}
