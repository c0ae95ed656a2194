/*
 * Shows a four-column grid of organizations fetched from the API, with one card per organization.
 * initContentView sets up the adapter, starts the load and then configures the grid. collectVOs
 * wraps each loaded model in a VO of view type 1, which the adapter maps to CpItemHolder. Card
 * event 100 from the adapter reaches openCpPage, which records a habit event and opens either the
 * organization's web page or another instance of this fragment. The request stored in orgRequest
 * is cancelled when the view is destroyed.
 */
package com.caldevio.kada.organization;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.list.SpacesItemDecoration;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.ApiDataLoader;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.ui.card.CpItemHolder;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.logging.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部的CP
 *
 */

public class CPFragment extends RecyclerDataListFragment2 {
    ViewHolderFactory adapter;
    ApiDataLoader dataLoader;
    API.ModelRequest orgRequest;

    public CPFragment() {
        super(3, "", null);
    }

    @Override
    protected void initContentView(Bundle paramBundle) {
        super.initContentView(paramBundle);

        // With no live host activity, the method returns before any adapter, request or layout
        // manager is created.
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        // The adapter is attached before loadDataIfReady, so it is already in place when
        // reloadData runs.
        setupAdapter();
        showLoading();
        loadDataIfReady();
        // A span count of 4 places four cards on each row.
        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 4);
        getListView().setLayoutManager(layoutManager);
        // The 4 dp gap is converted to pixels for the current screen density.
        SpacesItemDecoration spacing = new SpacesItemDecoration(DensityUtils.dp2px(4.0F));
        getListView().addItemDecoration(spacing);
    }

    private void setupAdapter() {
        showTitle("咔哒伙伴");
        setBackgroundColor(getResources().getColor(R.color.white));
        // The view type key must equal the type that collectVOs sets, or the models would have no
        // matching holder class.
        Map map = new HashMap<>();
        map.put(cpViewType, CpItemHolder.class);
        adapter = new ViewHolderFactory(this, map);
        adapter.setListener(eventListener);
        setAdapter(adapter);
    }

    void loadDataIfReady() {
        // The request is kept in a field so that onDestroyView can cancel it.
        orgRequest = new OrganizationApi.OrganizationListRequest("organization", "getOrgList.json", 5);
        dataLoader = new ApiDataLoader(orgRequest, 10);
        reloadData(dataLoader);
    }

    static final int cpViewType = 1;

    @Override
    protected void collectVOs(List<BaseVO> vos, List<BaseModel> models, boolean hasMore) {
        if (models == null || models.size() == 0) {
            return;
        }

        for (int index = 0; index < models.size(); ++index) {
            BaseModelVO modelVO = new BaseModelVO();
            modelVO.setModel(models.get(index));
            modelVO.setViewType(cpViewType);
            vos.add(modelVO);
        }
    }

    /**
     * The call does nothing once the activity is gone. A null organization opens this fragment
     * again; otherwise the URL is RANK_LIST_URL with the org id appended.
     */
    private void openCpPage(OrganizationInfo organizationInfo) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (organizationInfo == null) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "search_home_page_cp_more", TrackingUtils.currentTime()));
                ActivityNavigator.startFragmentFromBaseInActivity(CPFragment.class, null, true);
            } else {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "content_providers_page_cp", TrackingUtils.currentTime()));
                WebViewActivity.startActivity(activity, API.RANK_LIST_URL + organizationInfo.getOrgId());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after cancelling means a later call skips the cancel.
        if (orgRequest != null) {
            orgRequest.cancel();
            orgRequest = null;
        }
    }

    private OnItemEventListener eventListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int eventType, Object... args) {
            boolean handled = false;
            switch (eventType) {
                // With no arguments the null path runs. A first argument of the wrong type throws,
                // is caught and logged, and the event is still reported as handled.
                case 100: {
                    try {
                        if (args != null && args.length > 0) {
                            OrganizationInfo organizationInfo = (OrganizationInfo) args[0];
                            openCpPage(organizationInfo);
                        } else {
                            openCpPage(null);
                        }
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                    handled = true;
                    break;
                }
                // Every other event type returns false, so it is reported as not handled.
                default: {
                    break;
                }
            }
            return handled;
        }
    };
}
