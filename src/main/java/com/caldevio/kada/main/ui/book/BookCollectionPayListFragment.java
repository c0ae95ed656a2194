/*
 * Lists paid book collections of one extFlag, twenty per page, through a pagination API built in
 * load. onEnter takes the title and flag, onCreateView sets up the single row type and starts the
 * first load, and reassembleDisplayedDataList turns each fetched page into rows. A successful
 * subscription refreshes the list.
 */
package com.caldevio.kada.main.ui.book;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.views.list.SpacesItemDecoration;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.FragParamData;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.BookCollectionPayListViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of paid book collections of one product flag; a row opens its collection.
 */
public class BookCollectionPayListFragment extends RecyclerDataListFragment2 {
    /**
     * The only row type; its holder is registered in onCreateView.
     */
    static final int VIEW_TYPE_COLLECTION_PAY = 100;
    private API.PaginationUrlAPI payAPI;
    private String mTitle;
    /**
     * Stays 0 unless onEnter gets an Integer, and load then replaces 0.
     */
    private long extFlag;

    public BookCollectionPayListFragment() {
        super(LIST_MODE_BOTH, "", null);
    }

    @Override
    public void onEnter(Object arg) {
        if (arg instanceof FragParamData) {
            FragParamData fragParamData = (FragParamData) arg;
            mTitle = fragParamData.title;
            // A paramObject of any other type leaves extFlag unchanged.
            if (fragParamData.paramObject instanceof Integer) {
                extFlag = (Integer) fragParamData.paramObject;
            }
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // A null or empty title falls back to the fixed default.
        showTitle(mTitle != null && mTitle.length() > 0 ? mTitle : "付费精品");
        Map holders = new HashMap();
        holders.put(VIEW_TYPE_COLLECTION_PAY, BookCollectionPayListViewHolder.class);
        setViewHolderCreator(new BaseViewHolderCreator(this, holders));
        getmListView().addItemDecoration(new SpacesItemDecoration(LocalDisplay.dp2px(7.0F)));
        showLoadingView();
        load();
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(SubscribeSuccessEvent event) {
                doRefresh();
            }
        }).tryToRegisterIfNot();
    }

    private void load() {
        // By default the book collections charged for (Extflag's CHARGE_BOOK_COLLECTION bit).
        if (extFlag == 0) {
            extFlag = 1024;
        }
        payAPI = new BookAPI.PaginationSpecialCollectionListAPI("book2", "getCollectList.json", extFlag, null);
        // The list model pages through payAPI twenty items at a time.
        reloadData(new DataListModel(payAPI, 20));
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayedList, List<BaseModel> list, boolean isReload) {
        if (displayedList == null || list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            BaseModel model = list.get(i);
            if (model instanceof BookCollectionInfo) {
                model.setIndex(i);
                displayedList.add(new BaseModelVO(model, VIEW_TYPE_COLLECTION_PAY));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counted on every resume, not only when the page is first shown.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_premium_view", TimeUtil.currentTime()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pagination request is cancelled after the base teardown and the field is cleared.
        if (payAPI != null) {
            payAPI.cancel();
            payAPI = null;
        }
    }
}
