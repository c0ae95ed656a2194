/*
 * Lists the user's addresses from OrderApi.getAddressList and works either as a manager or as a
 * picker. setParams takes an Integer request type. When it equals REQUEST_CODE_SELECT_ADDRESS,
 * tapping an address posts AddressChangedEvent and goes back. Otherwise the tap opens
 * StoreAddressFragment to edit that address. bindAddresses frames the list with separators, an
 * add-button header and a footer, or shows a single empty row. An AddressRefreshEvent subscription
 * reloads the list, and onDestroyView cancels the pending request.
 */
package com.caldevio.kada.store.ui.address;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.event.AddressChangedEvent;
import com.caldevio.kada.store.event.AddressRefreshEvent;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.model.AddressModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAddressListFragment extends DataListFragment2 {
    public StoreAddressListFragment() {
        super(1, "", null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupViews();
        loadAddresses();

        // Reloads the list whenever an AddressRefreshEvent is delivered on the main thread.
        EventBus.subscribe(this, new EventListener() {
            public void onEventMainThread(AddressRefreshEvent event) {
                reloadData();
            }
        }).register();
    }

    int requestType;

    @Override
    public void setParams(Object param) {
        super.setParams(param);

        // Without an Integer parameter, requestType stays 0 and taps open the editor.
        if (param != null && param instanceof Integer) {
            requestType = (int) param;
        }
    }

    @Override
    protected void reloadData() {
        loadAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_addresslistpage", SessionUtils.getSessionTime()));
    }

    void setupViews() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("我的地址");
        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                StoreAddressListFragment.this.goBack();
            }

        });


        getListView().setOnItemClickListener(new KaDaApplication.OnItemClickListener() {
            @Override
            public void onItemViewClick(AdapterView<?> parent, View view, int position, long id) {
                // Only address rows respond to taps. Header, divider, footer, separator and empty
                // rows are ignored.
                int viewType = StoreAddressListFragment.this.getListView().getAdapter().getItemViewType(position);

                if (viewType == VIEW_TYPE_ADDRESS_ITEM) {
                    // The address is read from the view's tag under view_holder_item. A missing or
                    // non-AddressModel tag makes the tap do nothing.
                    Object data = view.getTag(R.id.view_holder_item);
                    AddressModel addressModel = null;
                    if (data != null && data instanceof AddressModel) {
                        addressModel = (AddressModel) data;
                    }

                    if (addressModel != null) {
                        // Opened for picking an address: hand it back instead of editing it
                        if (StoreAddressListFragment.this.requestType == REQUEST_CODE_SELECT_ADDRESS) {
                            EventBus.post(new AddressChangedEvent(addressModel));
                            StoreAddressListFragment.this.goBack();
                        } else {
                            FragmentNavigator.open(StoreAddressFragment.class, addressModel);
                        }
                    }
                }
            }
        });

        Map typeMap = new HashMap<>();
        typeMap.put(VIEW_TYPE_ADDRESS_ITEM, AddressItemHolder.class);
        typeMap.put(VIEW_TYPE_ADD_BUTTON, HeaderHolder.class);
        typeMap.put(VIEW_TYPE_ITEM_DIVIDER, DividerHolder.class);
        typeMap.put(VIEW_TYPE_FOOTER, AddressFooterItem.class);
        typeMap.put(VIEW_TYPE_SEPARATOR, DividerFragment.class);
        typeMap.put(VIEW_TYPE_EMPTY, EmptyAddressHolder.class);
        adapter = new MultiTypeAdapter(this, typeMap);
        setAdapter(adapter);

    }

    void loadAddresses() {
        // Each load replaces addressRequest, so onDestroyView cancels only the latest request.
        addressRequest = OrderApi.getAddressList();
        addressRequest.execute(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // This is an unchecked cast of the response payload.
                List<AddressModel> models = (List<AddressModel>) data;
                onAddressesLoaded(models);
            }

            public void onAddressesLoaded(List<AddressModel> models) {
                bindAddresses(models);
            }


            @Override
            public void onFailure(int errCode, String msg) {
                // On failure an error state and a toast are shown, and no new rows are bound.
                onLoadError(true, errCode, msg);
                ToastUtils.show(msg);
            }
        });
    }

    void bindAddresses(List<AddressModel> addresses) {
        List<BaseModel> models = new ArrayList<BaseModel>();

        // Example: two addresses produce 8 rows in this order: separator, add button, address 1,
        // divider, address 2, divider, footer, separator. A null or empty list produces only the
        // empty row.
        if (addresses != null && addresses.size() > 0) {
            models.add(new BaseModelVO(null, VIEW_TYPE_SEPARATOR));
            models.add(new BaseModelVO(null, VIEW_TYPE_ADD_BUTTON));

            for (int index = 0; index < addresses.size(); ++index) {
                models.add(new BaseModelVO(addresses.get(index), VIEW_TYPE_ADDRESS_ITEM));
                models.add(new BaseModelVO(null, VIEW_TYPE_ITEM_DIVIDER));
            }

            models.add(new BaseModelVO(null, VIEW_TYPE_FOOTER));
            models.add(new BaseModelVO(null, VIEW_TYPE_SEPARATOR));
        } else {
            models.add(new BaseModelVO(null, VIEW_TYPE_EMPTY));
        }

        setData(models);
        onLoadSuccess(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (addressRequest != null) {
            addressRequest.cancel();
        }
    }

    MultiTypeAdapter adapter;
    ApiRequests.ApiRequest2 addressRequest;

    static final int VIEW_TYPE_ADD_BUTTON = 1;
    static final int VIEW_TYPE_ADDRESS_ITEM = 2;
    static final int VIEW_TYPE_ITEM_DIVIDER = 3;
    static final int VIEW_TYPE_FOOTER = 4;
    static final int VIEW_TYPE_SEPARATOR = 5;
    static final int VIEW_TYPE_EMPTY = 6;

    /**
     * Callers pass this value through setParams to open the list in picker mode.
     */
    public static final int REQUEST_CODE_SELECT_ADDRESS = 1000;
}
