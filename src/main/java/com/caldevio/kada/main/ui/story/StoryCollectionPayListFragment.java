/*
 * Paged list of paid story collections. onEnter stores the title and flag before the view is
 * created. onCreateView registers the holder for item type 100, sets the title, shows loading and
 * builds the collect-list API with the flag and the current story age type. It also binds a
 * handler that refreshes the list on SubscribeSuccessEvent. reassembleDisplayedDataList wraps each
 * StoryCollectionInfo model as a display item of type 100, and onDestroy cancels the API.
 */
package com.caldevio.kada.main.ui.story;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.views.list.SpacesItemDecoration;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.FragParamData;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.StoryCollectionPayHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryCollectionPayListFragment extends RecyclerDataListFragment2 {
    /**
     * One constant links the holder mapping in initView and the display items built in
     * reassembleDisplayedDataList. Both must use it or rows get no matching holder.
     */
    static final int View_Type_Item_Collection_Pay = 100;
    private API.PaginationUrlAPI payAPI;
    String mTitle;
    long extFlag;
    BaseViewHolderCreator viewHolderCreator;

    public StoryCollectionPayListFragment() {
        super(3, "", null);
    }

    @Override
    public void onEnter(Object arg) {
        if (arg instanceof FragParamData) {
            FragParamData fragParamData = (FragParamData)arg;
            mTitle = fragParamData.title;
            // The param object must be an Integer. StoryCollectionPayListActivity passes
            // Integer.valueOf, and any other type would throw ClassCastException here.
            extFlag = ((Integer) fragParamData.paramObject).intValue();
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        initView();
        // A null or empty title falls back to the default title.
        if (mTitle != null && mTitle.length() > 0) {
            useTitleBar(mTitle);
        } else {
            useTitleBar("付费精品");
        }
        showLoadingView();
        reloadData();
        // When a subscription succeeds, the list is refreshed and the adapter notified, so paid
        // items can show their new state.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(SubscribeSuccessEvent event) {
                doRefresh();
                notifyDataSetChanged();
            }
        }).tryToRegisterIfNot();
    }

    void initView() {
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundDrawable(null);
                }
            }
        }
        setBackgroundColor(KaDaApplication.getInstance().getResources().getColor(R.color.text_color_5));
        footerView.setTextColor(KaDaApplication.getInstance().getResources().getColor(R.color.color_6c6c6c));
        // Maps type 100 to StoryCollectionPayHolder. The creator uses this map to build a holder
        // for each row type.
        Map viewHolderClassHashMap = new HashMap<>();
        viewHolderClassHashMap.put(View_Type_Item_Collection_Pay, StoryCollectionPayHolder.class);
        viewHolderCreator = new BaseViewHolderCreator<>(this, viewHolderClassHashMap);
        setViewHolderCreator(viewHolderCreator);
        SpacesItemDecoration decoration=new SpacesItemDecoration(LocalDisplay.dp2px(7.0F));
        getmListView().addItemDecoration(decoration);
    }

    /**
     * A new API object is built on every call, reading the age type from Settings at that moment.
     * Example: a flag of 0 or no flag becomes 32 before the request is built.
     */
    protected void reloadData() {
        // fall back to the default flag when none was passed in
        if (extFlag == 0) {
            extFlag = 32;
        }

        payAPI = new StoryAPI.PaginationSpecialCollectionListAPI("story2", "getCollectList.json", extFlag, Settings.getInstance().getStoryAgeType());
        reloadData(new DataListModel(payAPI, 20));
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayedList, List<BaseModel> list, boolean isReload) {
        // If either list is null, nothing is added.
        if (displayedList == null || list == null) {
            return;
        }

        BaseModelVO vo = null;
        BaseModel model = null;
        for (int i = 0; i < list.size(); i++) {
            model = list.get(i);
            if (model instanceof StoryCollectionInfo) {
                model.setIndex(i);
                vo = new BaseModelVO(model, View_Type_Item_Collection_Pay);
                displayedList.add(vo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running and drops the API so it is not reused.
        if (payAPI != null) {
            payAPI.cancel();
            payAPI = null;
        }
    }

    @Override
    public void onVisibleChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHint) {
        super.onVisibleChangedToUser(isVisibleToUser, isHappenedInSetUserVisibleHint);
        // The habit event is recorded only when the list becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_premium_view", TimeUtil.currentTime()));
        }
    }
}
