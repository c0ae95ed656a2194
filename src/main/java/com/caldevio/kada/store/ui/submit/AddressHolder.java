package com.caldevio.kada.store.ui.submit;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.store.model.AddressModel;
import com.caldevio.kada.store.ui.address.StoreAddressListFragment;

/**
 * The delivery address of the order being submitted. A tap opens the address list to pick
 * another one, which comes back to the submit page as an AddressChangedEvent.
 */
public class AddressHolder extends com.caldevio.kada.store.ui.state.AddressHolder {

    @Override
    public View createView(ViewGroup parent) {
        View view = super.createView(parent);
        view.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FragmentNavigator.startFragment(StoreAddressListFragment.class,
                        StoreAddressListFragment.REQUEST_CODE_SELECT_ADDRESS, true);
            }
        });
        return view;
    }

    @Override
    protected void showAddress(AddressModel model) {
        if (model == null) {
            person.setText("请添加收货地址");
            address.setText("点击选择或新建收货地址");
            return;
        }
        super.showAddress(model);
    }
}
