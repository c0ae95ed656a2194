/*
 * Drills down through region levels so the user can pick an area. It starts at the top level,
 * parent id 0. Each tapped region is appended to selectedRegions, and its children are requested
 * by its id while a progress dialog shows. When a level comes back empty, the accumulated path is
 * posted as RegionSelectedEvent and the screen closes. Pressing back on the dialog cancels the
 * request and drops the last path entry.
 */
package com.caldevio.kada.store.ui.address;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.event.RegionSelectedEvent;
import com.caldevio.kada.store.model.RegionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAreaFragment extends DataListFragment2 {
    public StoreAreaFragment() {
        super(0, "", null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        hideSoftInput();
        // The path list is created before the first load because both the click handler and
        // reloadData use it.
        selectedRegions = new ArrayList<>();
        setupViews();
        loadRegions(0);
    }

    void setupViews() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("选择地区");

        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                goBack();
            }

        });

        getListView().setOnItemClickListener(new KaDaApplication.OnItemClickListener() {
            @Override
            public void onItemViewClick(AdapterView<?> parent, View view, int position, long id) {
                // Region data is read from the tag on the child view with id area, not from the
                // row view itself.
                View areaView = view.findViewById(R.id.area);
                Object data = areaView.getTag(R.id.view_holder_item);

                if (data != null && data instanceof RegionModel.Region) {
                    // The dialog opens before the request, and both success and failure dismiss
                    // it.
                    showProgressDialog(new CustomProgressDialog.BackListener() {
                        @Override
                        public void onBackPressed() {
                            if (regionRequest != null) {
                                regionRequest.cancel();
                            }
                            // The size check avoids an IndexOutOfBoundsException when the path is
                            // already empty.
                            if (!selectedRegions.isEmpty()) {
                                selectedRegions.remove(selectedRegions.size() - 1);
                            }
                        }
                    });
                    RegionModel.Region region = (RegionModel.Region) data;
                    // Example: tapping a province with id 5 makes the path [province] and loads
                    // children of 5. Tapping a city with id 51 then makes the path [province,
                    // city]. If 51 has no children, both regions are posted.
                    selectedRegions.add(region);
                    loadRegions(region.getId());
                }
            }
        });

        Map typeMap = new HashMap<>();
        typeMap.put(VIEW_TYPE_REGION, RegionHolder.class);
        adapter = new MultiTypeAdapter(this, typeMap);
        setAdapter(adapter);
    }

    void loadRegions(int pid) {
        // Each level replaces regionRequest, so only the latest request can be cancelled.
        regionRequest = OrderApi.getRegions(pid);
        regionRequest.execute(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                RegionModel regionModel = (RegionModel) data;
                onRegionsLoaded(regionModel);
            }

            public void onRegionsLoaded(RegionModel regionModel) {
                bindRegions(regionModel);
                dismissProgressDialog();
            }


            @Override
            public void onFailure(int errCode, String msg) {
                onLoadError(true, errCode, msg);
                ToastUtils.show(msg);
                dismissProgressDialog();
            }
        });
    }


    @Override
    protected void reloadData() {
        // Reload fetches the top level again, starting from an empty path.
        selectedRegions.clear();
        loadRegions(0);
    }

    void bindRegions(RegionModel regionModel) {
        // A null model, a null region list and an empty region list all count as the end of the
        // path.
        if (regionModel != null && regionModel.getRegions() != null && regionModel.getRegions().size() > 0) {
            List<BaseModel> models = new ArrayList<BaseModel>();
            for (int index = 0; index < regionModel.getRegions().size(); ++index) {
                models.add(new BaseModelVO(regionModel.getRegions().get(index), VIEW_TYPE_REGION));
            }
            setData(models);
        } else {
            // No deeper level left: the picked regions form the full selection
            EventBus.post(new RegionSelectedEvent(selectedRegions));
            // Closes the picker once the selection has been posted.
            goBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the pending request so no callback binds rows after the view is gone.
        if (regionRequest != null) {
            regionRequest.cancel();
        }
    }

    MultiTypeAdapter adapter;
    ApiRequests.ApiRequest2 regionRequest;
    List<RegionModel.Region> selectedRegions;
    static final int VIEW_TYPE_REGION = 1;
}
