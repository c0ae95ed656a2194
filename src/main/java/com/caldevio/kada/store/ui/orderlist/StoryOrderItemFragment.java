/*
 * Loads story orders filtered by a type and turns each order into three list rows. The
 * constructor's orderType goes into the request built in initLoader, which the base class loads
 * through a caching loader. buildItems then expands each loaded result. A comment-success or
 * subscription event from the bus reloads the list, and destroying the view cancels the request.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.os.Bundle;

import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.CachedRequestLoader;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.event.CommentSuccessEvent;
import com.caldevio.kada.store.event.SubscribeChangedEvent;
import com.caldevio.kada.store.model.StoryOrderListInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryOrderItemFragment extends RecyclerDataListFragment2 {

    /**
     * Filter values passed to the order request. The no-argument constructor leaves orderType at
     * 0, which is TYPE_ALL.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_UNPAID = 1;
    public static final int TYPE_PAID = 2;
    private int orderType;
    static final int VIEW_TYPE_STATE = 1;
    static final int VIEW_TYPE_DETAIL = 2;
    static final int VIEW_TYPE_ITEM = 3;
    MultiTypeAdapter adapter;
    private ApiRequests.ApiRequest dataLoader;

    public StoryOrderItemFragment() {
        super(3, "", null);
    }

    public StoryOrderItemFragment(int orderType) {
        super(3, "", null);
        this.orderType = orderType;
    }

    /**
     * Either event refetches the whole list, so the order rows reflect the change.
     */
    EventListener eventListener = new EventListener() {
        public void onEvent(CommentSuccessEvent event) {
            reloadData();
        }

        public void onEvent(SubscribeChangedEvent event) {
            reloadData();
        }
    };

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        initAdapter();
        initLoader();
        EventBus.with(this, eventListener).register();
    }

    private void initAdapter(){
        Map bindingMap = new HashMap<>();
        bindingMap.put(VIEW_TYPE_STATE, UnpaidItemFragment.class);
        bindingMap.put(VIEW_TYPE_DETAIL, PaidItemFragment.class);
        bindingMap.put(VIEW_TYPE_ITEM, AllItemFragment.class);
        adapter = new MultiTypeAdapter(this, bindingMap);
        setAdapter(adapter);
    }

    private void initLoader(){
        // The request is built with the orderType chosen at construction and is kept so
        // onDestroyView can cancel it.
        dataLoader = new ApiClient.StoryOrderRequest("story2",
                "showOrderList.json",orderType);
        reloadData(new CachedRequestLoader(dataLoader,20));
    }

    @Override
    protected void buildItems(List<BaseVO> voList, List<BaseModel> dataList, boolean refresh) {
        if(dataList != null){
            for (BaseModel item : dataList){
                // Nulls and other model types are skipped and add no rows.
                if (item == null || !(item instanceof StoryOrderListInfo.StoryOrderItemInfo)) {
                    continue;
                }
                // Each order yields three rows that share the same model. For 5 orders voList
                // grows by 15, in state, detail, item order per order.
                BaseModelVO stateVO = new BaseModelVO(item,VIEW_TYPE_STATE);
                BaseModelVO detailVO = new BaseModelVO(item,VIEW_TYPE_DETAIL);
                BaseModelVO itemVO = new BaseModelVO(item,VIEW_TYPE_ITEM);
                voList.add(stateVO);
                voList.add(detailVO);
                voList.add(itemVO);
            }
        }
    }

    @Override
    protected void reloadData(){
        super.reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the request when the view goes away and drops the reference so it is not
        // cancelled twice.
        if (dataLoader != null) {
            dataLoader.cancel();
            dataLoader = null;
        }
    }

}
