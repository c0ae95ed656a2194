/*
 * Builds and drives the address form. createView lays out the consignee, mobile, region and detail
 * fields plus a save button, and subscribes to RegionSelectedEvent so picks made on the area page
 * fill the region row. bindData seeds the fields once from the edited address. The district id is
 * a field shared by bindData, showRegions and save. save checks the four values, sends them
 * through OrderApi, and on success posts AddressRefreshEvent before leaving the screen.
 */
package com.caldevio.kada.store.ui.address;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.event.AddressRefreshEvent;
import com.caldevio.kada.store.event.RegionSelectedEvent;
import com.caldevio.kada.store.model.AddressModel;
import com.caldevio.kada.store.model.RegionModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

import java.util.List;

/**
 * The form of an address, filled from the address being edited (none for a new one). The region
 * is picked on the area page and comes back as a RegionSelectedEvent. Saving sends the address,
 * asks the address list to reload (AddressRefreshEvent) and closes the form.
 */
public class AddressFormHolder extends DataViewHolder<BaseModelVO> {
    EditText consignee;
    EditText mobile;
    TextView region;
    EditText address;
    Context context;

    /**
     * Set by the first bindData. Later binds are ignored, so binding the row again never
     * overwrites what the user typed.
     */
    boolean bound;
    /**
     * The address being edited, or null for a new one. save sends its id, or null when there is no
     * edited address.
     */
    AddressModel editing;
    /**
     * Id of the chosen district. It is 0 until bindData copies it from the edited address or
     * showRegions sets it, and save rejects any value <= 0.
     */
    int district;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        LinearLayout column = StoreRowViews.column(context);
        consignee = field(column, "收货人", InputType.TYPE_CLASS_TEXT);
        mobile = field(column, "手机号码", InputType.TYPE_CLASS_PHONE);
        region = StoreRowViews.text(context, 15, StoreRowViews.TEXT_COLOR);
        region.setHint("所在地区");
        region.setPadding(0, DensityUtils.dip2px(12), 0, DensityUtils.dip2px(12));
        // The area page reports its choice back through RegionSelectedEvent rather than as a
        // result, so opening it passes no arguments.
        region.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FragmentNavigator.open(StoreAreaFragment.class, null);
            }
        });
        column.addView(region);
        address = field(column, "详细地址", InputType.TYPE_CLASS_TEXT);
        TextView save = StoreRowViews.button(context, View.NO_ID, "保存", true);
        save.setGravity(Gravity.CENTER);
        save.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                save();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dip2px(20);
        column.addView(save, params);

        // Registered once per created view, so region picks reach this form through showRegions.
        EventCenter.with(host, new EventListener() {
            public void onEventMainThread(RegionSelectedEvent event) {
                showRegions(event.getRegions());
            }
        }).register();
        return column;
    }

    EditText field(LinearLayout column, String hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        edit.setTextSize(15);
        column.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the list binds the row again on every layout; what was typed stays
        if (bound) {
            return;
        }
        bound = true;
        // A null item, or any item whose model is not an AddressModel, leaves the form empty for a
        // new address.
        editing = itemData != null && itemData.getModel() instanceof AddressModel
                ? (AddressModel) itemData.getModel() : null;
        if (editing != null) {
            consignee.setText(editing.getConsignee());
            mobile.setText(editing.getMobile());
            address.setText(editing.getAddress());
            district = editing.getDistrict();
            // Only the district id is copied, so the row shows a placeholder instead of region
            // names.
            region.setText("已选择，点击重新选择");
        }
    }

    /**
     * Joins the picked regions' names with single spaces for display. For example, regions named
     * A, B and C with ids 1, 2 and 3 show "A B C" and set district to 3. A null or empty list
     * changes nothing.
     */
    void showRegions(List<RegionModel.Region> regions) {
        if (regions == null || regions.isEmpty()) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (RegionModel.Region item : regions) {
            if (names.length() > 0) {
                names.append(' ');
            }
            names.append(item.getName());
        }
        region.setText(names);
        // the last picked region is the district
        district = regions.get(regions.size() - 1).getId();
    }

    void save() {
        String name = consignee.getText().toString().trim();
        String phone = mobile.getText().toString().trim();
        String street = address.getText().toString().trim();
        // The fields are trimmed first, so whitespace-only input counts as empty. district <= 0
        // means no region was ever chosen.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(street) || district <= 0) {
            ToastUtils.showToast("请填写完整的收货地址");
            return;
        }
        OrderApi.saveAddress(editing == null ? null : editing.getAddress_id(), name, phone, district, street)
                .execute(new ApiRequests.RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtils.showToast("地址已保存");
                        // Posted before closing, so the address list reloads with the saved entry.
                        EventCenter.post(new AddressRefreshEvent());
                        // Closing goes through the Activity's back handling. With a non-Activity
                        // context the form stays open.
                        if (context instanceof Activity) {
                            ((Activity) context).onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtils.showToast(message);
                    }
                });
    }
}
