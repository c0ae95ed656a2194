/*
 * Renders the action bar under a virtual order in a list and handles its two buttons. createView
 * inflates the bar, stretches it to the screen width and caches the views and context. bindData
 * then stores the order, sets the bar's visibility from its status and attaches new click
 * listeners. Cancel asks for confirmation, shows a cancellable progress dialog and sends a cancel
 * request whose result is reported by toast; pay opens the payment page matching the order's
 * collect type. The listeners read the orderItem field when clicked, so they act on whatever order
 * was bound last.
 */
package com.caldevio.kada.store.ui.virtual.ui.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryApi;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.ui.book.BookPayFragment;
import com.caldevio.kada.main.ui.book.StoryPayFragment;
import com.caldevio.kada.main.ui.book.TalentPlanPayFragment;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.VirtualOrderListInfo;
import com.caldevio.kada.store.pay.StorePayBase;

public class OrderActionHolder extends DataViewHolder<BaseModelVO> {

    private Button payButton;
    private Button cancelButton;
    private VirtualOrderListInfo.OrderItemInfo orderItem;
    private View bottomContainer;
    /**
     * Holds the in-flight cancel request so the progress dialog's cancel listener can abort it; it
     * is replaced on each confirmed cancel.
     */
    API.ApiRequest currentRequest;
    /**
     * Captured from the parent in createView; the click handlers use it to build the dialog and to
     * check that the Activity is still alive.
     */
    Context context;

    @Override
    public View createView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_holder_virtual_order_item_bottom,
                null);
        context = parent.getContext();
        payButton = (Button) convertView.findViewById(R.id.pay);
        cancelButton = (Button) convertView.findViewById(R.id.cancel);
        bottomContainer = convertView.findViewById(R.id.container_bottom);
        // The width given here is overwritten with the screen width in pixels just below, so the
        // bar spans the whole screen instead of relying on MATCH_PARENT.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        params.width = ScreenUtils.getScreenWidth();
        convertView.setLayoutParams(params);

        return convertView;
    }

    @Override
    public void bindData(int position, BaseModelVO object) {
        // An item without a model leaves the views and listeners as an earlier binding set them.
        if(object.getModel() == null){
            return;
        }
        // Only OrderItemInfo models are bound; any other model type leaves the holder unchanged.
        if (object.getModel() instanceof VirtualOrderListInfo.OrderItemInfo) {
            orderItem = (VirtualOrderListInfo.OrderItemInfo) object.getModel();
            // Status 0 shows the bar and statuses 1 and 2 hide it. Any other status also hides
            // it.
            switch (orderItem.getStatus()) {
                case 0:
                    bottomContainer.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    bottomContainer.setVisibility(View.GONE);
                    break;
                case 2:
                default:
                    bottomContainer.setVisibility(View.GONE);
                    break;
            }
            cancelButton.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                @Override
                public void onAnimatedClick(View v) {
                    // Clicks after the Activity has begun finishing are ignored, so no dialog is
                    // built on a closing window and no event is recorded.
                    if(context == null||(context instanceof Activity && ((Activity)context).isFinishing())){
                        return ;
                    }
                    // 订单详情>取消支付
                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit("", "cancel_payment_click", TrackingUtils.getTimestamp
                                    ()));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("是否取消该订单吗？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // orderItem is read again when the user confirms, so the request uses
                            // the order bound at that moment.
                            if (orderItem != null) {
                                // The progress dialog is shown before currentRequest is assigned,
                                // but the cancel listener reads the field only when the dialog is
                                // cancelled, so it then sees the request created just below.
                                showProgress(context, new CustomProgressDialog.OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        if (currentRequest != null) {
                                            currentRequest.cancel();
                                        }
                                    }
                                });
                                currentRequest = StoryApi.cancelOrder(orderItem.getId());
                                currentRequest.execute(new API.ResponseCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // The toast, the event and hiding the dialog are posted
                                        // through KaDaApplication.getHandler(), so they run on
                                        // that handler's thread whatever thread delivers the
                                        // callback.
                                        KaDaApplication.getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast("订单取消成功");
                                                // Posts a new StorePayBase on the event bus after a
                                                // successful cancel, for any subscribers to that
                                                // event.
                                                EventBusHelper.post(new StorePayBase());
                                                hideProgress();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(int statusCode, String message) {
                                        hideProgress();
                                        // A status code of 0 or an empty message falls back to the
                                        // localized network-error string; otherwise the server's
                                        // message is shown. For example, status 0 with message "x"
                                        // still shows the generic string.
                                        if (statusCode == 0 || TextUtils.isEmpty(message)) {
                                            ToastUtils.showToast(KaDaApplication.getInstance().getResources()
                                                    .getString(R.string.cancle_order_failed_because_net_error));
                                        }else {
                                            ToastUtils.showToast(message);
                                        }
                                    }
                                });
                            }

                        }
                    });
                    builder.setNegativeButton("否",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            payButton.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                @Override
                public void onAnimatedClick(View v) {
                    // 订单详情>继续支付
                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit("", "go_to_pay_click", TrackingUtils.getTimestamp
                                    ()));

                    // Collect type 2 opens StoryPayFragment, 1 opens BookPayFragment and 4 opens
                    // TalentPlanPayFragment, each given the order item; any other type only
                    // records the click and opens nothing.
                    if(orderItem.getCollectType() == 2){
                        ActivityNavigator.startFragmentInActivity(StoryPayFragment.class, orderItem,true);
                    }else if(orderItem.getCollectType() == 1){
                        ActivityNavigator.startFragmentInActivity(BookPayFragment.class, orderItem,true);
                    }else if(orderItem.getCollectType() == 4){
                        ActivityNavigator.startFragmentInActivity(TalentPlanPayFragment.class, orderItem,true);
                    }
                }
            });
        }
    }

}
