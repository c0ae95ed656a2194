/*
 * Shows one virtual order as a list of three rows, plus a bottom bar with the price and a pay
 * button while the order is unpaid. setArgument must supply the order before initContentView runs.
 * initContentView builds the adapter and the bottom bar first, and then refreshItems derives the
 * rows from the order's status. The pay button and list event 600 both open a payment screen
 * chosen by the order's collect type. An IntValueHolder event with value 1 marks the order paid
 * and rebuilds the rows.
 */
package com.caldevio.kada.store.ui.virtual.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.list.SpacesItemDecoration;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.book.BookPayFragment;
import com.caldevio.kada.main.ui.book.StoryPayFragment;
import com.caldevio.kada.main.ui.book.TalentPlanPayFragment;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.math.DecimalUtils;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;
import com.caldevio.kada.store.pay.IntValueHolder;
import com.caldevio.kada.store.ui.orderstate.OrderStateViewHolder;
import com.caldevio.kada.store.ui.virtual.ui.viewholder.OrderBookHolder;
import com.caldevio.kada.store.ui.virtual.ui.viewholder.OrderDetailBottomHolder;
import com.caldevio.kada.store.ui.virtual.ui.viewholder.WaitPayHolder;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualOrderDetailFragment extends RecyclerDataListFragment2 {

    /**
     * Compared against getCollectType to choose the payment screen. Type 3 has no branch in either
     * pay path, so no screen opens for it.
     */
    final static int ORDER_TYPE_BOOK = 1;
    final static int ORDER_TYPE_STORY =2;
    final static int ORDER_TYPE_ITEM = 3;
    final static int ORDER_TYPE_TALENT_PLAN = 4;

    ViewHolderFactory adapter;
    OrderItemInfo orderItem;

    private TextView priceText;
    private TextView commitButton;
    private View bottomBar;
    private ArrayList<BaseModel> items = new ArrayList<>();

    public VirtualOrderDetailFragment() {
        super(0, "", null);
    }

    @Override
    public void setArgument(Object argument) {
        // Any other argument type is ignored, and the order set earlier stays in place.
        if (argument != null && argument instanceof OrderItemInfo) {
            orderItem= (OrderItemInfo) argument;
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        showTitle("订单详情");
        // Must run before refreshItems, which reads the bottomBar, priceText and adapter created
        // here.
        loadDataIfReady();
        showLoading();
        refreshItems();

        // Lets payment-result events reach orderEventSubscriber while this fragment is attached.
        EventBusHelper.attachTo(this, orderEventSubscriber).registerSelf();
    }

    private void loadDataIfReady() {
        // With no live host activity nothing is built, so bottomBar and priceText stay null.
        if (getHostActivity()==null || getHostActivity().isFinishing()) {
            return;
        }
        getHostActivity().getWindow().setBackgroundDrawable(null);

        // Keys are the view-type codes that refreshItems passes to BaseModelVO: 1 is the state
        // header for statuses 1 and 2, 2 is the book row, 3 is the bottom detail row and 4 is the
        // wait-pay header for status 0.
        Map<Integer, Class<?>> clazz =  new HashMap<>();
        clazz.put(1, OrderStateViewHolder.class);
        clazz.put(2, OrderBookHolder.class);
        clazz.put(4, WaitPayHolder.class);
        clazz.put(3, OrderDetailBottomHolder.class);

        adapter = new ViewHolderFactory(this, clazz);
        adapter.setListener(itemEventListener);
        setAdapter(adapter);

        SpacesItemDecoration dap = new SpacesItemDecoration(DensityUtils.dpToPx(7.0F));
        getListView().addItemDecoration(dap);

        bottomBar = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_state_bottombar, null);
        FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bp.gravity = Gravity.BOTTOM;
        // The bar is attached only if the order is unpaid (status 0) when the view is built;
        // refreshItems later just toggles its visibility.
        if (orderItem != null && orderItem.getStatus() == 0) {
            getContentContainer().addView(bottomBar, bp);
        }

        priceText = (TextView) bottomBar.findViewById(R.id.price);
        commitButton = (TextView) bottomBar.findViewById(R.id.commit);
        commitButton.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {
            @Override
            public void onViewClick(View v) {

                // The ",2" suffix on the order id marks a tap from this bar, while payNow sends
                // ",1" for taps that come from the list.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderItem.getId()+",2", "payment_detail_pay_now_click", TrackingUtils.getParams()));

                if (orderItem.getCollectType() == ORDER_TYPE_BOOK) {
                    ActivityNavigator.startFragmentInActivity(BookPayFragment.class, orderItem, true);
                } else if (orderItem.getCollectType() == ORDER_TYPE_STORY) {
                    ActivityNavigator.startFragmentInActivity(StoryPayFragment.class, orderItem, true);
                } else if (orderItem.getCollectType() == ORDER_TYPE_TALENT_PLAN) {
                    ActivityNavigator.startFragmentInActivity(TalentPlanPayFragment.class, orderItem, true);
                }
            }
        });
    }

    private void refreshItems() {
        // Clears the shared list so that each rebuild, for example after a payment event, replaces
        // the three rows instead of appending to them.
        if (items!=null && items.size() > 0) {
            items.clear();
        }
        if (orderItem!=null) {

            BaseModelVO headerItem = null;

            // Any status other than 0, 1 or 2 leaves headerItem null, and that null is still added
            // as the first row.
            if (orderItem.getStatus() == 1 || orderItem.getStatus() == 2) {
                headerItem = new BaseModelVO(orderItem, 1);
                bottomBar.setVisibility(View.GONE);
            } else if (orderItem.getStatus() == 0) {
                headerItem = new BaseModelVO(orderItem, 4);
                bottomBar.setVisibility(View.VISIBLE);
                // The price is divided by 100.0, so 1990 becomes 19.9; the string form is passed
                // through DecimalUtils.stripTrailingZeros and then suffixed with 元.
                priceText.setText(DecimalUtils.stripTrailingZeros(orderItem.getOrderPrice() / 100.0 + "")+"元");
            }

            final BaseModelVO item = new BaseModelVO(orderItem, 2);
            final BaseModelVO item2 = new BaseModelVO(orderItem, 3);
            items.add(headerItem);
            items.add(item);
            items.add(item2);
            setDataList(items);
        }
    }

    /**
     * Called from list event 600. Story and book orders are tracked with ",1" and opened through
     * startFragmentFromBaseInActivity. Talent plan orders open through startFragmentInActivity
     * with no tracking, and other types do nothing.
     */
    private void payNow() {
        if (orderItem!=null) {
            if (orderItem.getCollectType() == ORDER_TYPE_STORY) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderItem.getId()+",1", "payment_detail_pay_now_click", TrackingUtils.getParams()));
                ActivityNavigator.startFragmentFromBaseInActivity(StoryPayFragment.class, orderItem, true);

            } else if (orderItem.getCollectType() == ORDER_TYPE_BOOK) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderItem.getId()+",1", "payment_detail_pay_now_click", TrackingUtils.getParams()));
                ActivityNavigator.startFragmentFromBaseInActivity(BookPayFragment.class, orderItem, true);

            } else if (orderItem.getCollectType() == ORDER_TYPE_TALENT_PLAN) {
                ActivityNavigator.startFragmentInActivity(TalentPlanPayFragment.class, orderItem, true);
            }
        }
    }

    private OnItemEventListener itemEventListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int eventCode, Object... params) {
            switch (eventCode) {
                // A failure while opening payment is logged, and the event is still reported as
                // handled.
                case 600:
                    try {
                        payNow();
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                    return true;
            }
            return false;
        }
    };

    ReceiverRegistrar orderEventSubscriber = new ReceiverRegistrar() {
        public void onEvent(IntValueHolder event) {
            // Value 1 is taken as a completed payment: status 1 makes refreshItems swap in the
            // state header and hide the bottom bar.
            if (event.value == 1) {
                if (orderItem != null) {
                    orderItem.setStatus(1);
                    refreshItems();
                }
            }
        }
    };

    @Override
    public void dispatchVisibility(boolean visibitlity, boolean itself) {
        super.dispatchVisibility(visibitlity, itself);
        if (visibitlity) {
            // The page view is tracked 500 ms after the fragment becomes visible, and orderItem is
            // checked only when the delayed task runs.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderItem!=null) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderItem.getId() + "", "payment_detail_view", TrackingUtils.getParams()));
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void finishHostActivity() {
        // Also finishes the host activity if the base call left it running.
        super.finishHostActivity();
        if(getHostActivity() != null && ! getHostActivity().isFinishing())
            getHostActivity().finish();
    }
}
