/*
 * Shows the add-or-edit address form. setParams may pass an AddressModel to edit; without one, the
 * screen works in add mode. initView sets the title for that mode, maps two row types, and loads
 * exactly two rows: a DividerFragment row and then an AddressFormHolder bound to the address,
 * which is null in add mode. onResume logs which mode is on display. setParams must run before
 * initView for the mode to take effect.
 */
package com.caldevio.kada.store.ui.address;

import android.os.Bundle;
import android.view.View;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.model.AddressModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAddressFragment extends DataListFragment2 {
    public StoreAddressFragment() {
        super(0, "", null);
    }

    @Override
    public void setParams(Object param) {
        super.setParams(param);

        if (param != null && param instanceof AddressModel) {
            address = (AddressModel) param;
        }
    }

    AddressModel address;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupViews();
        loadAddressForm();
    }


    @Override
    public void onResume() {
        super.onResume();

        // A null address means add mode, and each mode logs its own display event.
        if (address == null) {
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_addaddress_page", SessionUtils.getSessionTime()));
        } else {
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_edit_addresspage", SessionUtils.getSessionTime()));
        }
    }

    void setupViews() {
        titleBar.setVisibility(View.VISIBLE);

        if (address != null) {
            titleBar.setTitle("修改地址");
        } else {
            titleBar.setTitle("添加地址");
        }

        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                StoreAddressFragment.this.goBack();
            }
        });

        Map typeMap = new HashMap<>();
        typeMap.put(VIEW_TYPE_ADDRESS, DividerFragment.class);
        typeMap.put(VIEW_TYPE_EDIT_FORM, AddressFormHolder.class);
        adapter = new MultiTypeAdapter(this, typeMap);
        setAdapter(adapter);
    }


    void loadAddressForm() {
        List<BaseModel> models = new ArrayList<>();
        models.add(new BaseModelVO(null, VIEW_TYPE_ADDRESS));
        // In add mode the form holder receives a null address.
        models.add(new BaseModelVO(address, VIEW_TYPE_EDIT_FORM));
        setData(models);
    }

    @Override
    protected void goBack() {
        super.goBack();
        // The soft keyboard is hidden after super.goBack, so it is closed along with the form.
        hideSoftInput();
    }

    MultiTypeAdapter adapter;
    /**
     * These ids only need to be distinct within this fragment's type map.
     */
    static final int VIEW_TYPE_ADDRESS = 2;
    static final int VIEW_TYPE_EDIT_FORM = 1;

}
