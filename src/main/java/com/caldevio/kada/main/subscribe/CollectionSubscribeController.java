/*
 * Subscribes to and unsubscribes from a book collection, and setCollectionInfo must be called
 * before either entry point. execute checks the status and then does one of two things: it opens a
 * lock dialog whose confirm either creates an order or sends the user to login, or it sends a
 * subscribe request at once. executeCancel asks the user to confirm and then sends an unsubscribe
 * request. Status requests use subscribeRequest and order creation uses the inherited request,
 * each with its own cancel path. Results are posted through the handler, and successes publish
 * events on the event bus.
 */
package com.caldevio.kada.main.subscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.book.BookPayFragment;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.record.listener.ConfirmListener;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.pay.StorePayBase;

public class CollectionSubscribeController extends BaseActionController {

    /**
     * Every entry point returns early while this is null.
     */
    private BookCollectionDetailInfo collectionInfo;
    /**
     * Kept apart from the inherited request, which onFinished uses for orders.
     * cancelSubscribeRequest and cancelRequest each clear only their own holder.
     */
    private ValueHolder<AbstractResultCallback> subscribeRequest;

    public CollectionSubscribeController(Context context, String resourceId, String returnTarget) {
        super(context, resourceId, returnTarget);
    }

    public void setCollectionInfo(BookCollectionDetailInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    @Override
    public void execute() {

        if(collectionInfo == null){
            ToastUtils.showToast("数据异常");
            return;
        }
        int collectionStatus = collectionInfo.getStatus();
        // Only status 0 or 1 continues; any other value shows the offline toast and stops.
        if (collectionStatus != 1 && collectionStatus != 0) {

            ToastUtils.showToast(KaDaApplication.instance.getResources().getString(R.string.content_is_offline_can_not_subscribe));
            return;
        }
        // When bit 0x400 of the long flags is set, the lock dialog path runs; otherwise the
        // subscribe request goes out directly.
        if((collectionInfo.getFlags() & 0x400L) == 0x400L){
            //加锁
            ChildrenLockDialog lockDialog = new ChildrenLockDialog(context);
            lockDialog.setConfirmListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    // 未登录则登录
                    if (UserService.getInstance().isLogining() ) {
                        // When isLogining returns true, onFinished creates an order; otherwise the
                        // login screen opens with returnTarget.
                        onFinished();
                    } else {
                        LoginOrRegisterActivity.launch(context, returnTarget);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            lockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The prompt sound plays only when the registry supplied a player.
                    if(soundPlayManager != null){
                        soundPlayManager.play(R.raw.let_mom_subscribe);
                    }
                }
            });
            lockDialog.show();

        }else{

            // Position 1 selects the subscribe variant in onPositionChanged.
            onPositionChanged(1);

        }

    }

    @Override
    public void executeCancel(){
        if(collectionInfo == null){
            return;
        }
        int collectionStatus = collectionInfo.getStatus();
        // Applies the same status gate as execute, but with the cancel-specific toast.
        if (collectionStatus != 1 && collectionStatus != 0) {

            ToastUtils.showToast(KaDaApplication.instance.getResources().getString(R.string.content_is_offline_can_not_cancel_subscribe));
            return;
        }

        // No dialog is built without a context or on a finishing Activity.
        if(context == null ){
            return;
        }
        if(context instanceof  Activity && ((Activity)context).isFinishing()){
            return;
        }
        // Tests the same bit as execute, here with an int mask. If the bit is clear, the user is
        // asked to confirm first. If it is set, only a notice is shown and no request is sent.
        if ((collectionInfo.getFlags() & 0x400) != 0x400) {
            Dialog  alertDialog = new AlertDialog.Builder(context).setMessage("是否取消订阅？")
                    .setPositiveButton("取消订阅", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Position 2 selects the cancel variant of every branch in
                            // onPositionChanged.
                            onPositionChanged(2);
                        }
                    }).setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining sends nothing; it only dismisses any progress dialog.
                            dismissProgressDialog();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } else {
            Dialog alertDialog = new AlertDialog.Builder(context).setMessage("这是个付费合辑，不可以取消订阅哦~")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideLoading();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    @Override
    public void onPositionChanged(final int position) {
        if(collectionInfo == null){
            ToastUtils.showToast("数据异常");
            return ;
        }
        showLoadingWithListener(new CustomProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                cancelSubscribeRequest();
            }
        });
        if(subscribeRequest == null){
            subscribeRequest = new ValueHolder<AbstractResultCallback>();
        }
        AbstractResultCallback requestCallback = new AbstractResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                // Posted to the handler before touching UI. A null result is reported with the
                // offline toast, not as a success.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (result != null) {
                            int resourceId = position == 1 ? R.string.subscribe_success_toast : R.string.subscribe_cancel_success_toast;
                            // The event type is 1 for a subscribe and 3 for every other position.
                            int type = position == 1 ? 1 : 3;
                            ToastUtils.showToast(resourceId);
                            String id = "";
                            // The id is the text before the first underscore. For example, "123_7"
                            // gives "123" and then 123. An empty resourceId, or one such as "_7"
                            // whose first part is empty, gives 0.
                            if(!TextUtils.isEmpty(CollectionSubscribeController.this.resourceId)){
                                String[] strings = CollectionSubscribeController.this.resourceId.split("_");
                                if(strings.length>0){
                                    id =strings[0];
                                }
                            }
                            BookSubscribeStatusEvent event = new BookSubscribeStatusEvent(TextUtils.isEmpty(id) ? 0 : Long.parseLong(id), type);
                            EventBusHelper.post(event);
                        }else{
                            int resourceId = position == 1 ? R.string.content_is_offline_can_not_subscribe : R.string.content_is_offline_can_not_cancel_subscribe;
                            ToastUtils.showToast(resourceId);                        }
                    }
                });
            }

            @Override
            public void onMessage(String message) {
                // Unlike onSuccess, this is not posted through the handler.
                super.onMessage(message);
                hideLoading();
                int resourceId = position == 1 ? R.string.subscribe_fail_toast : R.string.subscribe_cancel_fail_toast;
                ToastUtils.showToast(resourceId);
            }
        };
        // The reused holder gets the new callback, and that holder is what BookApi receives.
        subscribeRequest.replace(requestCallback);
        BookApi.postBookStatus(collectionInfo.getCollectId(), position, collectionInfo.getSubscribeExtra(),subscribeRequest);
    }

    @Override
    public void onFinished() {

        showLoadingWithListener(new CustomProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
               cancelRequest();
            }
        });
        if (request == null) {
            request = new ValueHolder<>();
        }
        AbstractResultCallback requestCallback = new AbstractResultCallback<Object>() {
            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        dismissProgressDialog();
                        // The result is cast to String before parsing, so only a non-null String
                        // result reaches the pay screen.
                        if(result !=null){
                            // The order result must be a String of decimal digits; anything else
                            // shows the offline toast.
                            int orderId;
                            try {
                                orderId = Integer.parseInt((String)result);
                            } catch (NumberFormatException e) {
                                ToastUtils.showToast(KaDaApplication.instance.getResources().getString(R.string.content_is_offline_can_not_subscribe));
                                return;
                            }
                            // StorePayBase is posted before BookPayFragment opens with the parsed
                            // order id, the collect id and collectionInfo.
                            EventBusHelper.post(new StorePayBase());
                            ActivityNavigator.startFragmentInActivity(
                                    BookPayFragment.class,
                                    new OrderFragParamData(
                                            orderId,collectionInfo.getCollectId(),
                                            collectionInfo),
                                    true);
                        }else{
                            ToastUtils.showToast(KaDaApplication.instance.getResources().getString(R.string.content_is_offline_can_not_subscribe));
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onMessage(message);
                dismissProgressDialog();
                // A status code of 0 or an empty message gives the network-error toast; any other
                // message is shown exactly as received.
                if (statusCode == 0 || TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(KaDaApplication.getInstance().getResources().getString(R.string.create_order_failed_because_net_error));
                } else {
                    ToastUtils.showToast(message);
                }
            }
        };
        request.replace(requestCallback);
        BookApi.createOrder(collectionInfo.getCollectId(), request);

    }
    private void cancelSubscribeRequest() {
        if(subscribeRequest != null){
            subscribeRequest.clear();
            subscribeRequest = null;
        }
    }
    @Override
    public void release(){
        super.release();
        // The base release does not know about subscribeRequest, so it is cleared here after the
        // shared teardown.
        cancelSubscribeRequest();
    }
}
