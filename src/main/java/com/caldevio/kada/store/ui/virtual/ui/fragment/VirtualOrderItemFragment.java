/*
 * Shows a paged list of virtual orders for one tab (all, unpaid or finished). The tab type given
 * to the constructor is sent with the "order"/"showList.json" list request through an
 * ApiDataLoader. collectVOs turns each order of collect type 1, 2 or 4 into three rows: header,
 * card and action. Other orders and non-OrderItemInfo models are dropped. Any StorePayBase or
 * IntValueHolder event reloads the list, and the pending request is cancelled when the view is
 * destroyed.
 */
package com.caldevio.kada.store.ui.virtual.ui.fragment;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CommonAPI;
import com.caldevio.kada.main.common.ApiDataLoader;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.pay.IntValueHolder;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;
import com.caldevio.kada.store.pay.StorePayBase;
import com.caldevio.kada.store.ui.virtual.ui.viewholder.OrderActionHolder;
import com.caldevio.kada.store.ui.virtual.ui.viewholder.OrderHeaderHolder;
import com.caldevio.kada.store.ui.virtual.ui.viewholder.OrderItemCardHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 虚拟物品订单
 */
public class VirtualOrderItemFragment extends RecyclerDataListFragment2 {

    /**
     * These tab codes are sent as the list request's parameter and also select the tab-view
     * tracking event in dispatchVisibility.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_UNPAID = 1;
    public static final int TAB_FINISHED = 2;

    /**
     * Keys of the holder map in loadDataIfReady; each order emits one row of each type, in this
     * order.
     */
    final static int VIEW_TYPE_HEADER = 1;
    final static int VIEW_TYPE_DETAIL = 2;
    final static int VIEW_TYPE_FOOTER = 3;

    private int tabType;
    private API.ModelRequest request;

    ViewHolderFactory adapter;

    /**
     * Leaves tabType at 0, so this constructor shows TAB_ALL.
     */
    public VirtualOrderItemFragment() {
        super(3, "", null);
    }

    public VirtualOrderItemFragment(int tabType) {
        super(3, "", null);
        this.tabType = tabType;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        loadDataIfReady();
        showLoading();
        loadData();
        EventBusHelper.attachTo(this, eventSubscriber).registerSelf();
    }

    private void loadDataIfReady() {
        setBackgroundDrawable2(null);

        Map<Integer, Class<?>> clazz =  new HashMap<>();
        clazz.put(VIEW_TYPE_HEADER, OrderHeaderHolder.class);
        clazz.put(VIEW_TYPE_DETAIL, OrderItemCardHolder.class);
        clazz.put(VIEW_TYPE_FOOTER, OrderActionHolder.class);

        adapter = new ViewHolderFactory(this, clazz);
        setAdapter(adapter);
    }

    private void loadData() {
        // Kept in a field so that onDestroyView can cancel it; tabType selects which orders the
        // server returns.
        request = new CommonAPI.ListRequest("order", "showList.json", tabType);
        reloadData(new ApiDataLoader(request, 20));
    }

    @Override
    protected void collectVOs(List<BaseVO> targetVOs, List<BaseModel> sourceModels, boolean isFromCache) {
        if (sourceModels!=null) {
            for (BaseModel model : sourceModels) {
                if (model!=null && model instanceof OrderItemInfo) {
                    int t = ((OrderItemInfo) model).getCollectType();
                    // Only types 1, 2 and 4 are shown, matching the book, story and talent-plan
                    // codes in the detail screen. A page of 20 orders with some type-3 entries
                    // therefore yields fewer than 60 rows.
                    if (t != 1 && t != 2 && t != 4) {
                        continue;
                    }
                    // All three rows wrap the same model object, so each holder renders a
                    // different part of one order.
                    final BaseModelVO item0 = new BaseModelVO(model, VIEW_TYPE_HEADER);
                    final BaseModelVO item1 = new BaseModelVO(model, VIEW_TYPE_DETAIL);
                    final BaseModelVO item2 = new BaseModelVO(model, VIEW_TYPE_FOOTER);
                    targetVOs.add(item0);
                    targetVOs.add(item1);
                    targetVOs.add(item2);
                }
            }
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
    }

    /**
     * Both handlers reload on any event, whatever its value, unlike the detail screen, which
     * reacts only to value 1.
     */
    ReceiverRegistrar eventSubscriber = new ReceiverRegistrar() {
        public void onEvent(StorePayBase event) {
            refreshData();
        }

        public void onEvent(IntValueHolder event) {
            refreshData();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels an in-flight load once the view is gone, and clears the field so the request is
        // not cancelled twice.
        if (request!=null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void dispatchVisibility(boolean visibitlity, boolean itself) {
        super.dispatchVisibility(visibitlity, itself);
        if (visibitlity) {
            // A tabType outside 0 to 2 sends no tracking event.
            switch (tabType) {
                case TAB_ALL: {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "all_payment_list_tab_view", TrackingUtils.getParams()));
                    break;
                }
                case TAB_UNPAID: {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "unpayment_list_tab_view", TrackingUtils.getParams()));
                    break;
                }
                case TAB_FINISHED: {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "finished_payment_list_tab_view ", TrackingUtils.getParams()));
                    break;
                }
            }
        }
    }
}
