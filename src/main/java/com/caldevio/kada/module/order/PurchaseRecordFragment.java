/*
 * Lists the user's purchase records as a paged list built on RecyclerDataListFragment2.
 * onCreateView sets up the title bar and customer service button, registers a view holder for
 * items and one for separators, and starts loading through a pagination API. Each loaded page is
 * turned into pairs of a separator and an order item, keeping only some collect types. Item events
 * go to processor, which opens PurchaseDetailActivity for the tapped order. The API request is
 * cancelled when the view is destroyed.
 */
package com.caldevio.kada.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.module.order.model.VirtualOrderListInfo;
import com.caldevio.kada.module.order.viewholder.PurchaseRecordViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseRecordFragment extends RecyclerDataListFragment2 {

    /**
     * View type ids used both in the holder map and in the BaseModelVO entries built in
     * reassembleDisplayedDataList; the two must match.
     */
    static final int View_Type_Item_Separator = 2;
    static final int View_Type_Item = 1;

    private API.PaginationUrlAPI orderListAPI;

    public PurchaseRecordFragment() {
        super(3);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Setup is skipped entirely if the activity is gone or finishing, so no views or data load
        // are set up in that case.
        if (getActivity() == null || getActivity().isFinishing()) return;
        getActivity().getWindow().setBackgroundDrawable(null);
        useTitleBar(true);
        getTitleBar().setCustomizedCenterView(R.layout.title_bar_store);
        ((TextView) findViewById(R.id.tv_store)).setText(R.string.purchase_record);
        View callServiceView = findViewById(R.id.icon_call);
        callServiceView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // Guards against a tap arriving after the host has started finishing.
                if (getContext() == null || getContext().isFinishing()) return;
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "custom_service_center", TimeUtil.currentTime()));
                WebViewActivity.startActivity(getContext(), API.URL_CUSTOM());
            }
        });
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_mother_header));

        // Maps each view type to its holder class; the creator builds a holder for each displayed
        // entry by that entry's type.
        Map viewHolderCreator = new HashMap<>();
        viewHolderCreator.put(View_Type_Item, PurchaseRecordViewHolder.class);
        viewHolderCreator.put(View_Type_Item_Separator, SeparatorViewHolder.class);
        BaseViewHolderCreator separateViewHolderCreator = new BaseViewHolderCreator<>(this, viewHolderCreator);
        // Events raised by the holders reach processor below.
        separateViewHolderCreator.setOnEventProcessor(processor);
        setViewHolderCreator(separateViewHolderCreator);
        showLoadingView();
        loadPurchaseRecords();
    }


    /**
     * Handles only event 1001, whose first argument must be an order item; it opens that order's
     * detail screen and returns true. Any other event, or a 1001 without a valid order, returns
     * false.
     */
    private OnEventProcessor processor = new OnEventProcessor() {
        @Override
        public boolean process(int what, Object... args) {
            switch (what) {
                case 1001: {
                    if(args == null || args.length <= 0){
                        return false;
                    }
                    Object object = args[0];
                    if(!(object instanceof VirtualOrderListInfo.OrderItemInfo)){
                        return false;
                    }
                    VirtualOrderListInfo.OrderItemInfo orderItemInfo = (VirtualOrderListInfo.OrderItemInfo)object;
                    PurchaseDetailActivity.startActivity(getContext(), orderItemInfo);
                }
                return true;
                default:
                    break;
            }
            return false;
        }
    };

    private void loadPurchaseRecords() {
        // Stored in a field so onDestroyView can cancel it; each call replaces the previous API
        // and reloads from scratch.
        orderListAPI = new StoryAPI.PaginationStoryOrderListAPI("order", "showList.json", 2);
        reloadData(new DataListModel(orderListAPI, 20));
    }

    /**
     * Each order of type 1, 2, 4 or 5 adds a separator followed by the item, and anything else is
     * dropped. For example, orders of types 1, 3 and 5 produce four entries: separator, type 1,
     * separator, type 5. The isRefresh flag is not used here.
     */
    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> orderItemVOs, List<BaseModel> models, boolean isRefresh) {
        if(null == models) return;
        for (BaseModel model:models){
            if (null == model || !(model instanceof VirtualOrderListInfo.OrderItemInfo)){
                continue;
            }
            VirtualOrderListInfo.OrderItemInfo orderItemInfo = (VirtualOrderListInfo.OrderItemInfo)model;
            int collectType = orderItemInfo.getCollectType();
            if(collectType == 1 || collectType == 2 || collectType == 4 || collectType == 5){
                orderItemVOs.add(new BaseModelVO(null, View_Type_Item_Separator));
                orderItemVOs.add(new BaseModelVO(model, View_Type_Item));
            }
        }

    }

    @Override
    public void handleErrorOccurred(boolean isRefresh, int status, String msg) {
        super.handleErrorOccurred(isRefresh, status, msg);
        // When some records are already shown, the loading view is hidden so the error does not
        // cover the existing list.
        if (getDataListDisplayed().getDataList().size() > 0) {
            mLoadingView.hide();
        }
        // Pull-to-refresh is re-enabled after a failed refresh so the user can try again.
        if (isRefresh) {
            getmListView().setPullRefreshEnabled(true);
        }
    }

    @Override
    public void onVisibleChangedToUser(boolean isVisibleToUser, boolean isHappenedInResumeOrPause) {
        super.onVisibleChangedToUser(isVisibleToUser, isHappenedInResumeOrPause);
        // Logged each time the list becomes visible, whether from resume or a visibility change.
        if (isVisibleToUser) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "electronic_payment_shopping_view", TimeUtil.currentTime()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any request still in flight and drops the reference, so a later destroy does
        // nothing more.
        if(null != orderListAPI){
            orderListAPI.cancel();
            orderListAPI = null;
        }
    }
}
