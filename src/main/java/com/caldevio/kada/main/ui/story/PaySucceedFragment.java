/*
 * Shows the payment success screen, then moves on three seconds after the content is inflated.
 * Where it goes depends on what kind of argument arrived. setArgument accepts either an
 * OrderFragParamData, passed directly or built by setArguments from a Bundle, or an order item
 * from an order list. It sets the matching flag and records the order and collection ids. The
 * delayed runnable reads those flags, so the argument must be set before initContentView posts it,
 * and onDestroy cancels it if still pending. Each time the screen becomes visible, a tracking
 * event is logged and uploaded at once.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.ui.book.BookCollectionFragment;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.module.talentplan.fragment.TalentPlanSetBabyDateFragment;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.model.VirtualOrderListInfo;

public class PaySucceedFragment extends TitleBasedFragment {
    /**
     * The three flags below are only ever set to true. If setArgument is called with both kinds of
     * argument, the runnable acts on each set flag in turn.
     */
    int collectId;
    boolean isCollectionPayment = false;
    boolean isTalentPlanPayment = false;
    boolean isOrderItemPayment = false;
    private OrderFragParamData orderParamData;
    private int orderId;
    private VirtualOrderListInfo.OrderItemInfo orderItem;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        inflateContent(R.layout.framgent_pay_result_succeed);
        loadDataIfReady();
    }

    @Override
    public void setArgument(Object o) {
        if (o != null && o instanceof OrderFragParamData) {
            this.orderParamData = (OrderFragParamData) o;
            // Any param data whose detail is not a talent plan counts as a collection payment.
            // This includes a null detail built from an unknown order type.
            if ((orderParamData).orderDetail instanceof TalentPlanCollectInfo) {
                isTalentPlanPayment = true;
            } else {
                isCollectionPayment = true;
            }
            orderId = ((OrderFragParamData) o).orderId;
            collectId = orderParamData.collectId;
        }
        if (o != null && o instanceof VirtualOrderListInfo.OrderItemInfo){
            orderItem = (VirtualOrderListInfo.OrderItemInfo)o;
            collectId = orderItem.getCollectId();
            isOrderItemPayment = true;
            orderId = ((VirtualOrderListInfo.OrderItemInfo) o).getId();

        }

    }

    /**
     * PaySucceedActivity hands its intent's order over as a Bundle: it is taken as the order's
     * param data, the collection's kind told by the order type (1 book, 2 story, 4 talent plan).
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null && args.containsKey(PaySucceedActivity.KEY_ORDER_ID)) {
            int type = args.getInt(PaySucceedActivity.KEY_ORDER_TYPE);
            Object detail = type == 1 ? new BookCollectionDetailInfo() : type == 2 ? new StoryCollectionDetail()
                    : type == 4 ? new TalentPlanCollectInfo() : null;
            // The order id arrives as a string parsed to long, and the collect id as a long. Both
            // are narrowed to int, so values beyond the int range wrap.
            setArgument(new OrderFragParamData((int) StringUtil.toLong(args.getString(PaySucceedActivity.KEY_ORDER_ID)),
                    (int) args.getLong(PaySucceedActivity.KEY_COLLECT_ID), detail));
        }
    }

    private void loadDataIfReady() {
        showTitle("支付结果");
        // Runs on the fragment's handler after 3000 ms.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A collection payment just closes the host. A talent plan opens baby-date setup
                // and then finishes. An order item opens the page matching its collection type.
                if (isCollectionPayment) {
                    finishHostActivity();
                }
                if (isTalentPlanPayment) {
                    ActivityNavigator.startFragmentInActivity(TalentPlanSetBabyDateFragment.class, null, true);
                    finishActivity();
                }
                if (isOrderItemPayment) {
                    // Collect types 1, 2 and 4 open the book collection, story collection and
                    // talent plan setup. Any other type opens nothing but still finishes the
                    // activity.
                    if (orderItem.getCollectType() == 1){
                        ActivityNavigator.startFragmentInActivity(BookCollectionFragment.class, new BaseCollectionFragment.CollectionModel(collectId, false), true);
                    }
                    if (orderItem.getCollectType() == 2){
                        ActivityNavigator.startFragmentInActivity(StoryCollectionFragment.class, collectId, true);
                    }
                    if (orderItem.getCollectType() == 4){
                        ActivityNavigator.startFragmentInActivity(TalentPlanSetBabyDateFragment.class, null, true);
                    }
                    finishActivity();
                }
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing every callback cancels the pending runnable, so no navigation happens after the
        // fragment is destroyed.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void dispatchVisibility(boolean show, boolean animated) {
        super.dispatchVisibility(show, animated);
        if (show){
            // The payload is "orderId,kind,collectId". For example, order 12 for story collection
            // 34 gives "12,2,34".
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + getProgressDialog() + "," + collectId, "payment_result_success_view", TrackingUtils.getTimestamp()));
            UserHabitService.getInstance().immediatelyUpload();
        }
    }

    /**
     * Returns the collection kind code: 1, 2, 4, or 0 when unknown. Param data with a detail is
     * checked first, and the order item is used only when there is none.
     */
    private int getProgressDialog() {
        if (orderParamData != null && orderParamData.orderDetail != null) {
            if (orderParamData.orderDetail instanceof BookCollectionDetailInfo) {
                return 1;
            } else if (orderParamData.orderDetail instanceof StoryCollectionDetail) {
                return 2;
            }else if (orderParamData.orderDetail instanceof TalentPlanCollectInfo) {
                return 4;
            }
        }else if (orderItem != null){
            if (orderItem.getCollectType() == 1) {
                return 1;
            }
            if (orderItem.getCollectType() == 2) {
                return 2;
            }
            if (orderItem.getCollectType() == 4) {
                return 4;
            }
        }
        return 0;
    }

    private void finishActivity() {
        // The host is finished only if present and not already finishing, so calling this again
        // does nothing harmful.
        if (null != getHostActivity() && !getHostActivity().isFinishing()) {
            getHostActivity().finish();
        }
    }
}
