/*
 * Payment screen for a book collection. setOrderParams takes either a new-order payload or an
 * existing order-list item and keeps the order and collection ids. The pay, tracking and pay-done
 * methods all read those ids, so setOrderParams has to run before them. loadData shows the
 * collection detail straight away if the payload carried it, and otherwise fetches it through
 * BookApi first.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.model.VirtualOrderListInfo;

public class BookPayFragment extends BasePayFragment{
    @Override
    public void setOrderParams(Object object) {
        super.setOrderParams(object);
        // Only the OrderFragParamData path can supply bookDetail up front, which lets loadData
        // skip the network fetch.
        if(object != null && object instanceof OrderFragParamData) {
            orderParam = (OrderFragParamData) object;
            if(orderParam.orderDetail instanceof BookCollectionDetailInfo) {
                bookDetail = (BookCollectionDetailInfo) orderParam.orderDetail;
            }
            orderId = orderParam.orderId;
            collectId = orderParam.collectId;
        } else if(object != null && object instanceof VirtualOrderListInfo.OrderItemInfo) {
            orderItem = (VirtualOrderListInfo.OrderItemInfo)object;
            orderId = orderItem.getId();
            collectId = orderItem.getCollectId();
        }
    }

    @Override
    protected void initViews() {
        coverView.setBackgroundResource(R.drawable.bg_collect_book);
        RoundingParams roundingParams = coverView.getHierarchy().getRoundingParams();
        // RoundingParams takes radii in the order top-left, top-right, bottom-right, bottom-left,
        // so the cover gets 2dp corners on the left and 5dp corners on the right.
        roundingParams.setCornersRadii(DensityUtils.dpToPx(2.0F), DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(2.0F));
        coverView.getHierarchy().setRoundingParams(roundingParams);
        statusView.setVisibility(View.VISIBLE);
        width = 110;
        height = 140;
    }

    @Override
    protected void loadData() {
        if(bookDetail == null) {
            AbstractResultCallback<BookCollectionDetailInfo> requestCallback = new AbstractResultCallback<BookCollectionDetailInfo>() {
                @Override
                public void onSuccess(BookCollectionDetailInfo collectionDetailInfo) {
                    // A null result leaves bookDetail null and shows nothing; the state view is
                    // hidden only on failure.
                    if(collectionDetailInfo != null) {
                        bookDetail             = collectionDetailInfo;
                        // showBookDetail is posted to the application handler instead of being
                        // called directly from the callback.
                        KaDaApplication.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showBookDetail();
                            }
                        });
                    }
                }
                @Override
                public void onFailure(int statusCode, String message) {
                    super.onMessage(message);
                    stateView.hide();
                }
            };
            // The holder is created once and reused across loads, and each load swaps its new
            // callback into it before the request starts.
            if(callbackHolder == null) {
                callbackHolder = new ValueHolder<>();
            }
            callbackHolder.replace(requestCallback);
            BookApi.fetchCollectItems(collectId, false, false, callbackHolder);
        } else {
            showBookDetail();
        }
    }

    @Override
    protected void payByAlipay() {
        // The tracking key joins the order id, the collection id and 1 with commas, so order 42 in
        // collection 7 gives "42,7,1".
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId + "," + "1", "order_payment_alipay_click",
                TrackingUtils.getTrackParams()));
        // Channel code 1 is used for Alipay and 2 for WeChat, each sent with the existing order
        // id.
        payment = BookApi.continuePay(1, orderId);
    }

    @Override
    protected void payByWechat() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId + "," + "1", "order_payment_wechat_pay_click",
                TrackingUtils.getTrackParams()));
        payment = BookApi.continuePay(2, orderId);
    }

    @Override
    protected void trackPaymentView() {
        // The view event is skipped only when both ids are still zero.
        if (orderId != 0 || collectId != 0) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId + "," + "1", "order_payment_view",
                    TrackingUtils.getTrackParams()));
        }
    }

    @Override
    void onPayDone() {
        super.onPayDone();
        // Runs after the base class's pay-done handling and posts status 1 for this collection.
        EventBusHelper.post(new BookSubscribeStatusEvent(collectId, 1));
    }
}
