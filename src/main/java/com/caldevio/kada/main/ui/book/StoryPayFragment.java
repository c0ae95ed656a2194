/*
 * Fills in the shared payment screen from its base class for a story collection order.
 * setOrderParams takes either full order data or an order-list item and pulls out the order id,
 * the collection id and, where present, the collection detail. loadCollectionDetail uses that
 * detail or fetches it, then refreshes the order view. The payment methods log a habit and then
 * create a continue-pay request, with 1 for Alipay and 2 for WeChat. When payment finishes, an
 * animation event is posted, and onDestroy cancels any detail fetch still pending.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryApi;
import com.caldevio.kada.main.events.AnimationHelper;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.model.VirtualOrderListInfo;

/**
 * 故事支付界面
 *
 */
public class StoryPayFragment extends BasePayFragment {

    /**
     * Holds only the detail fetch, so onDestroy can cancel it; payment requests go to payRequest.
     */
    API.ApiRequest request;

    @Override
    public void setOrderParams(Object params) {
        super.setOrderParams(params);
        if (params != null && params instanceof OrderFragParamData) {
            orderParamData = (OrderFragParamData) params;
            // Detail is taken only when the order data carries a StoryCollectionDetail; otherwise
            // loadCollectionDetail fetches it by collection id.
            if (orderParamData.orderDetail instanceof StoryCollectionDetail) {
                detail = (StoryCollectionDetail) orderParamData.orderDetail;
            }
            orderId = orderParamData.orderId;
            collectId = orderParamData.collectId;
        } else if (params != null && params instanceof VirtualOrderListInfo.OrderItemInfo) {
            orderItemInfo = (VirtualOrderListInfo.OrderItemInfo) params;
            orderId = orderItemInfo.getId();
            collectId = orderItemInfo.getCollectId();
        }
    }

    @Override
    protected void loadCollectionDetail() {
        if (detail == null) {
            request = StoryApi.getCollectionDetail(collectId, false);
            request.enqueue(new API.ResponseCallback<StoryCollectionDetail>() {
                @Override
                public void onSuccess(StoryCollectionDetail collectionDetail) {
                    onDetailLoaded(collectionDetail);
                }

                public void onDetailLoaded(StoryCollectionDetail collectionDetail) {
                    // A detail with no items is ignored, so neither the order view nor an error is
                    // shown for it.
                    if (collectionDetail != null && collectionDetail.getItems() != null && collectionDetail.getItems().size() > 0) {
                        StoryPayFragment.this.detail = collectionDetail;
                        // The refresh is posted to the fragment's handler so it runs there and not
                        // directly on the response callback.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateOrderView();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    loadingView.showError();
                }
            });
        } else {
            updateOrderView();
        }
    }

    @Override
    protected void trackPaymentView() {//跟踪统计支付界面
        // Logged after 500 ms, and only if at least one id is set. The habit id is
        // "orderId,collectId,2", so order 15 in collection 7 logs "15,7,2".
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (orderId != 0 || collectId != 0) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId + "," + 2, "order_payment_view", TrackingUtils.getTrackingParams()));
                }
            }
        }, 500);
    }

    @Override
    protected void startAlipayPayment() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId + "," + 2, "order_payment_alipay_click", TrackingUtils.getTrackingParams()));
        payRequest = StoryApi.continuePay(1, orderId);
    }

    @Override
    protected void startWechatPayment() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId + "," + 2, "order_payment_wechat_pay_click", TrackingUtils.getTrackingParams()));
        payRequest = StoryApi.continuePay(2, orderId);
    }

    @Override
    protected void styleCollectButton() {
        coverView.setBackgroundResource(R.drawable.bg_story_collect);
        // Sets 6 dp corners and a 2 dp white border on the cover's existing rounding settings,
        // then writes them back, because changes to the returned params are applied only through
        // setRoundingParams.
        RoundingParams p = coverView.getHierarchy().getRoundingParams();
        p.setCornersRadii(DensityUtils.dpToPxInt(6.0f), DensityUtils.dpToPxInt(6.0f), DensityUtils.dpToPxInt(6.0f), DensityUtils.dpToPxInt(6.0f));
        p.setBorderWidth(DensityUtils.dpToPxInt(2.0f));
        p.setBorderColor(0xFFFFFFFF);
        coverView.getHierarchy().setRoundingParams(p);
        coverView.setPadding(DensityUtils.dpToPxInt(5.0f), DensityUtils.dpToPxInt(5.0f), DensityUtils.dpToPxInt(5.0f), DensityUtils.dpToPxInt(5.0f));
        coverMask.setVisibility(View.GONE);
        // Both cover dimensions are set to 120, giving a square cover.
        coverWidth = 120;
        coverHeight = 120;
    }

    @Override
    void onPayFinished() {
        super.onPayFinished();
        // Posts a fresh AnimationHelper on the event bus after the base class has handled the
        // finish.
        AnimationHelper animationHelper = new AnimationHelper();
        EventBusHelper.post(animationHelper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
