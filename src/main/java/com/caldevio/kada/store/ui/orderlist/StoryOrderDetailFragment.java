/*
 * Shows one story order as a three-row list. For an unpaid order it also shows a pay bar pinned to
 * the bottom. The order arrives through setInitialData, which must run before onInit because
 * initViews reads its status straight away. onInit then builds the adapter and bar in initViews
 * and fills the rows in bindOrderItems. The bar's commit button and the pay button in the unpaid
 * state row both log a tap and open StoryPayFragment with the same order. Becoming visible logs a
 * page view after a delay, and leaving closes the host activity.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.decoration.GridSpacingDecoration;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.story.StoryPayFragment;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.kada.store.ui.state.ClosedHolder;
import com.caldevio.kada.store.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoryOrderDetailFragment extends RecyclerDataListFragment2 {
    /**
     * Set only by setInitialData and read by initViews before any null check, so it must be
     * supplied before onInit runs.
     */
    StoryOrderListInfo.StoryOrderItemInfo orderItem;
    private View bottomBarView;
    private TextView priceView;
    private TextView commitView;

    /**
     * Row types used as keys of the adapter's binding map; each order gives one state row (type 1
     * or 4), one detail row and one item row.
     */
    static final int VIEW_TYPE_STATE = 1;
    static final int VIEW_TYPE_DETAIL = 2;
    static final int VIEW_TYPE_ITEM = 3;
    static final int VIEW_TYPE_FOOTER = 4;
    private ArrayList<BaseModel> orderModels = new ArrayList<BaseModel>();
    MultiTypeAdapter adapter;

    public StoryOrderDetailFragment() {
        super(0, "", null);
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        setTitleText("订单详情");
        initViews();
        bindOrderItems();
    }

    private void initViews() {
        Map bindingMap = new HashMap<>();
        bindingMap.put(VIEW_TYPE_STATE, ClosedHolder.class);
        bindingMap.put(VIEW_TYPE_DETAIL, PaidStateFragment.class);
        bindingMap.put(VIEW_TYPE_FOOTER, CancelledStateFragment.class);
        bindingMap.put(VIEW_TYPE_ITEM, RefundStateFragment.class);

        // The adapter draws each row with the class bound to its type in the map above.
        adapter = new MultiTypeAdapter(this, bindingMap);
        setAdapter(adapter);

        GridSpacingDecoration decoration = new GridSpacingDecoration(DensityUtils.dp2px(7.0F));
        getRecyclerView().addItemDecoration(decoration);

        //订单为等待支付状态时显示底部栏
        bottomBarView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_state_bottombar,null);
        // Full-width, bottom-gravity params pin the bar over the foot of the list. It is attached
        // only for status 0, but its views are still looked up below, so priceView and commitView
        // are set for bindOrderItems whatever the status.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        if(orderItem.getStatus() == 0){
            getContentContainer().addView(bottomBarView,layoutParams);
        }
        priceView = (TextView) bottomBarView.findViewById(R.id.price);
        commitView = (TextView) bottomBarView.findViewById(R.id.commit);
        // Logs the order id with the suffix ",2" under the same event name the state-row pay
        // button uses with ",1". It then opens the payment page with this order.
        commitView.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(
                        orderItem.getId()+",2",
                        "story_payment_detail_pay_now_click",
                        SessionUtils.getUserId()));
                //付款
                FragmentNavigator.startFragment(StoryPayFragment.class,orderItem,true);
            }
        });
    }

    private void bindOrderItems(){
        if(orderItem != null){
            BaseModelVO stateVO = null;
            //购买订单的支付状态：1-已经支付，0-等待支付
            if(orderItem.getStatus() == 1){
                // Paid orders get the state row of type 1 and keep the bar hidden.
                stateVO = new BaseModelVO(orderItem,VIEW_TYPE_STATE);
                bottomBarView.setVisibility(View.GONE);
            } else if(orderItem.getStatus() == 0){
                // Unpaid orders get the state row of type 4, whose pay button is routed through
                // this callback by view id.
                stateVO = new BaseModelVO(orderItem,VIEW_TYPE_FOOTER);
                stateVO.setCallback(new ItemClickCallback() {
                    @Override
                    public void onItemClick(int payViewId) {
                        if(payViewId == R.id.pay){
                            UserHabitService.getInstance().trackHabit(
                                UserHabitService.newUserHabit(
                                    orderItem.getId()+",1",
                                    "story_payment_detail_pay_now_click",
                                    SessionUtils.getUserId()));
                            FragmentNavigator.showFragment(StoryPayFragment.class,orderItem,true);
                        }
                    }
                });
                bottomBarView.setVisibility(View.VISIBLE);
                // The price is stored in hundredths: 1990 becomes 19.9, is passed as text to
                // PriceFormatter, and 元 is appended.
                priceView.setText(PriceFormatter.format(""+ orderItem.getOrderPrice()/100.0)+"元");
            }
            // Rows are added as state, detail, item. For a status other than 0 or 1, no state row
            // is built and stateVO is still null when it is added first.
            BaseModelVO detailVO = new BaseModelVO(orderItem,VIEW_TYPE_DETAIL);
            BaseModelVO itemVO = new BaseModelVO(orderItem,VIEW_TYPE_ITEM);
            orderModels.add(stateVO);
            orderModels.add(detailVO);
            orderModels.add(itemVO);
            setDataList(orderModels);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean first) {
        super.onVisibilityChanged(isVisible, first);
        if (isVisible) {
            //track the page view shortly after it becomes visible
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the delayed task, so a page opened without an order
                    // logs nothing.
                    if(orderItem != null){
                        UserHabitService.getInstance().trackHabit(
                                UserHabitService.newUserHabit(
                                        orderItem.getId()+"",
                                        "story_payment_detail_view",
                                        SessionUtils.getUserId()));
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Leaving this page also finishes the host activity, not only this fragment.
        getHostActivity().finish();
    }

    @Override
    public void setInitialData(Object initialData) {
        // Null or any other type is ignored and leaves orderItem unchanged.
        if(initialData != null && initialData instanceof StoryOrderListInfo.StoryOrderItemInfo){
            orderItem = (StoryOrderListInfo.StoryOrderItemInfo) initialData;
        }
    }
}
