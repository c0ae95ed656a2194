/*
 * Shows a paged list of organization entries as anchor rows and handles taps on them. In
 * onCreateView, initView sets the title bar and registers AnchorViewHolder for view type 100, and
 * then loadAnchors starts a paginated request through reloadData. Each page arrives in
 * reassembleDisplayedDataList, which wraps every OrganizationInfo in a row entry. A tap on a row
 * reaches mOnEventProcessor, which logs a usage event and opens the organization's detail page in
 * a web view. A title only shows if it is set through onEnter before the view is created.
 */
package com.caldevio.kada.organization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.viewholder.AnchorViewHolder;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnchorListFragment extends RecyclerDataListFragment2 {
    /**
     * View type shared by the holder map and the row entries; the event processor switches on the
     * same value to recognize anchor taps.
     */
    final static int View_Type_Item_Anchor = 100;

    BaseViewHolderCreator viewHolderCreator;
    API.PaginationUrlAPI mUrlAPI;
    DataListModel dataListModel;
    private String mTitle;

    /**
     * Returns true when the event type is an anchor tap, and false for any other type so the event
     * stays unhandled here.
     */
    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int type, Object... params) {
            boolean result = true;
            switch (type) {
                case View_Type_Item_Anchor:
                    // A missing first parameter, or one that is not an OrganizationInfo, throws
                    // here; the error is logged and the event still counts as handled.
                    try {
                        OrganizationInfo organizationInfo = (OrganizationInfo)params[0];
                        processAnchorItemClicked(organizationInfo);
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    public AnchorListFragment() {
        super(3, "", null);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        initView();
        showLoadingView();
        loadAnchors();
    }

    @Override
    public void onEnter(Object param) {
        super.onEnter(param);
        if(param instanceof String) {
            mTitle = (String)param;
        }
    }

    void initView() {
        // Falls back to a fixed Chinese title when no title was passed in.
        if (StringUtil.isEmpty(mTitle)) {
            useTitleBar("主播列表");
        } else {
            useTitleBar(mTitle);
        }
        Map<Integer, Class<? extends BaseViewHolder>> viewHolderClasses = new HashMap<>();
        viewHolderClasses.put(View_Type_Item_Anchor, AnchorViewHolder.class);
        viewHolderCreator = new BaseViewHolderCreator(this, viewHolderClasses);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);
        this.setBackgroundColor(KaDaApplication.getInstance().getResources().getColor(R.color.white));
        footerView.setTextColor(KaDaApplication.getInstance().getResources().getColor(R.color.color_6c6c6c));
        // Clears the window's decor background so the window draws none of its own behind the
        // fragment.
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    view.setBackgroundDrawable(null);
                }
            }
        }
    }

    private void loadAnchors() {
        mUrlAPI = new OrganizationAPI.OrgInfoPaginationListAPI("organization", "getOrgList.json", 6);
        dataListModel = new DataListModel(mUrlAPI, 60);
        reloadData(dataListModel);
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayDataList, List<BaseModel> newDataList, boolean isLoadPrevious) {
        // A null list or an empty page adds nothing. The index set below is the item's position
        // within this page, so each page numbers its items from 0.
        if (displayDataList == null || newDataList == null || newDataList.size() == 0) return;
        int len = newDataList.size();
        for(int i = 0; i < len; i++) {
            BaseModel baseModel = newDataList.get(i);
            if (baseModel instanceof OrganizationInfo) {
                baseModel.setIndex(i);
                AnchorListFragment.this.insertModelToDisplayList((OrganizationInfo)baseModel, displayDataList);
            }
        }
    }

    private void insertModelToDisplayList(OrganizationInfo model, List<BaseVO> displayDataList) {
        displayDataList.add(new BaseModelVO(model, View_Type_Item_Anchor));
    }

    private void processAnchorItemClicked(OrganizationInfo model) {
        if (model == null) return;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        // The habit tag is the organization id and the page index joined by a comma; for example,
        // id 17 at index 4 gives "17,4".
        StringBuilder itemTagBuilder = new StringBuilder();
        itemTagBuilder.append(model.getOrgId()).append(",").append(model.getIndex());
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(itemTagBuilder.toString(),
                "story_host_list_click", TimeUtil.currentTime()));
        // The detail address is the base detail URL with the organization id appended.
        String url = API.STORY_ORG_DETAIL() + model.getOrgId();
        WebViewActivity.startActivity(getContext(), url);
    }

    @Override
    public void onVisibleChangedToUser(boolean isVisibleToUser, boolean viewLoadingCompleted) {
        super.onVisibleChangedToUser(isVisibleToUser, viewLoadingCompleted);
        // A view event with an empty tag is logged each time the fragment becomes visible.
        if (isVisibleToUser) {
            String tag = "";
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(tag,
                    "story_host_view", TimeUtil.currentTime()));
        }
    }
}
