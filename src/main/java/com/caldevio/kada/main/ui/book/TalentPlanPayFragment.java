/*
 * Payment screen for a talent plan, built on BasePayFragment's hooks. setData must run first: it
 * fills orderId, collectId and possibly planInfo from either an OrderFragParamData or an
 * order-list item, and the other overrides read those fields. loadPlanInfo fetches plan details by
 * collectId only when none were passed in, then binds them. The pay clicks record a tracking event
 * and start a continue-pay request for the existing order. On success, the local user record, an
 * event-bus message and the app settings all mark the plan as subscribed.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.TalentPlanApi;
import com.caldevio.kada.main.event.TalentPaySucceedEvent;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.model.VirtualOrderListInfo;

public class TalentPlanPayFragment extends BasePayFragment {

    @Override
    public void setData(Object dataParam) {
        super.setData(dataParam);
        // Any other parameter type, or null, leaves the fields untouched.
        if (dataParam != null &&  dataParam instanceof OrderFragParamData) {
            paramData = (OrderFragParamData) dataParam;
            if (paramData.orderDetail instanceof TalentPlanCollectInfo)
                planInfo = (TalentPlanCollectInfo) paramData.orderDetail;
            orderId = paramData.orderId;
            // Prefers the id carried by the plan details and falls back to the parameter's own
            // collectId when orderDetail is not a TalentPlanCollectInfo.
            collectId = planInfo != null ? planInfo.getCollectId() : paramData.collectId;
        } else if (dataParam != null && dataParam instanceof VirtualOrderListInfo.OrderItemInfo) {
            orderItem = (VirtualOrderListInfo.OrderItemInfo) dataParam;
            orderId = orderItem.getId();
            collectId = orderItem.getCollectId();
        }
    }

    @Override
    protected void loadPlanInfo() {
        if (planInfo == null) {
            AbstractResultCallback callback = new AbstractResultCallback<TalentPlanCollectInfo>() {

                @Override
                public void onSuccess(final TalentPlanCollectInfo infoList) {
                    // A null result leaves the screen unchanged, without showing an error.
                    if (infoList != null) {
                        planInfo = infoList;
                        // Binding is posted to the application handler, so the views are updated
                        // on that handler's thread rather than on whichever thread runs the
                        // callback.
                        KaDaApplication.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                bindPlanDetail();
                            }
                        });
                    }
                }

                @Override
                public void onMessage(String message) {
                    super.onMessage(message);
                    loadingView.showError();
                }
            };

            // One holder is reused across calls; replace swaps in the new callback before the
            // request is sent.
            if (holder == null) {
                holder = new ValueHolder<>();
            }
            holder.replace(callback);
            TalentPlanApi.showPlanCollect(collectId, holder);
        } else {
            bindPlanDetail();
        }
    }

    @Override
    protected void trackPageView() {
       // Skips tracking when both ids are still zero, e.g. when setData received an unsupported
       // type.
       if(orderId != 0 || collectId != 0) {
           // The tracking key joins the order id, the collect id and the constant 4 with commas,
           // e.g. "12,34,4".
           UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId +","+collectId +","+ 4, "order_payment_view", TrackingUtils.getTimestamp()));
       }
    }

    @Override
    protected void onAlipayClick() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId +","+collectId  +","+4, "order_payment_alipay_click", TrackingUtils.getTimestamp()));
        // The first argument passed here is 1, while onWechatClick passes 2; the returned request
        // is kept in payRequest.
        payRequest = TalentPlanApi.continuePay(1, orderId);
    }

    @Override
    protected void onWechatClick() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId +","+collectId +","+ 4, "order_payment_wechat_pay_click", TrackingUtils.getTimestamp()));
        payRequest = TalentPlanApi.continuePay(2, orderId);
    }

    @Override
    protected void setupCoverView() {
        // This modifies the rounding params already on the hierarchy, so the hierarchy must have
        // them set beforehand.
        RoundingParams roundingParams1 = coverView.getHierarchy().getRoundingParams();
        roundingParams1.setCornersRadii(DensityUtils.dpToPxFloat(6), DensityUtils.dpToPxFloat(6),
                DensityUtils.dpToPxFloat(6), DensityUtils.dpToPxFloat(6));
        roundingParams1.setBorderWidth(DensityUtils.dpToPxFloat(2));
        roundingParams1.setBorderColor(0xFFFFFFFF);
        coverView.getHierarchy().setRoundingParams(roundingParams1);
        coverView.setPadding(0, 0, 0, 0);
        coverView.setBackgroundDrawable(null);
        bannerView.setVisibility(View.GONE);
        // These values override the base class's cover size.
        coverWidth = 120;
        coverHeight = 120;
    }

    @Override
    void onPaySuccess() {
        super.onPaySuccess();
        UserDetail.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.setSubscribePlan(true);//设置购买状态为已购买，直接更新本地数据源
        }
        EventBusHelper.post(new TalentPaySucceedEvent());
        AppSettings.getInstance().setPlanSubscribed(true);
    }

}
