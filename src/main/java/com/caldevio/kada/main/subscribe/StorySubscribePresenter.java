/*
 * Drives subscribing to and unsubscribing from a story collection from a UI context. bindDetail or
 * setSubscribeInfo fills the state fields, and then execute or showSubscribeDialog picks a path. A
 * collection without flag 0x20 posts a subscribe request directly. A flagged collection shows a
 * ChildrenLockDialog, whose confirm either sends the user to login or goes to onFinished, which
 * creates an order and opens StoryPayFragment. executeCancel asks for confirmation and then posts
 * the unsubscribe request through the same onPositionChanged path. The in-flight requests are kept
 * in fields so that the loading dialog's cancel and release can stop them.
 */
package com.caldevio.kada.main.subscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryApi;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.events.AnimationHelper;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.TextHolder;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.book.StoryPayFragment;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.record.listener.ConfirmListener;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.pay.StorePayBase;

public class StorySubscribePresenter extends BaseActionController {
    /**
     * Read by every action and set by bindDetail or setSubscribeInfo; while it stays 0,
     * showSubscribeDialog does nothing, so one of the two setters must run first.
     */
    private long collectionId;
    private int subscribed;
    private int status;
    private int flags;
    private int payType;
    /**
     * Set only by bindDetail, so after setSubscribeInfo alone it stays null and onFinished passes
     * a null detail to the pay screen.
     */
    private StoryCollectionDetail collectionDetail;
    /**
     * Held so that the loading dialog's cancel listener and release can cancel the subscribe or
     * unsubscribe call while it is in flight.
     */
    private API.Request subscribeRequest;
    private API.Request orderRequest;

    public StorySubscribePresenter(Context context, String resourceId, String returnTarget) {
        super(context, resourceId, returnTarget);
    }

    public void bindDetail(StoryCollectionDetail collectionDetail) {
        this.collectionDetail = collectionDetail;
        collectionId = collectionDetail.getCollectionId();
        subscribed = collectionDetail.getSubscribed();
        status = collectionDetail.getStatus();
        flags = collectionDetail.getFlags();
        payType = collectionDetail.getPayType();
    }

    /**
     * Sets the same state as bindDetail from raw values but leaves collectionDetail untouched, so
     * any earlier bound detail is still passed on by onFinished.
     */
    public void setSubscribeInfo(long id, int subscribed, int status, int flags, int payType) {
        this.collectionId = id;
        this.subscribed = subscribed;
        this.status = status;
        this.flags = flags;
        this.payType = payType;
    }

    @Override
    public void execute() {
        showSubscribeDialog(null);
    }

    /**
     * The optional listener is forwarded only on the paid path, where it fires together with the
     * sound when the lock dialog appears; the direct subscribe path never calls it.
     */
    public void showSubscribeDialog(final DialogInterface.OnShowListener listener) {
        // Showing a dialog for a finishing Activity would fail, so the method returns early; a
        // non-Activity context passes this check.
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (collectionId > 0) {
            // Any status other than 1 gets the offline toast instead of a request.
            if (status == 1) {
                // flag 0x20: paid collection, goes through the lock dialog and an order
                if ((flags & 0x20) == 0x20) {
                    final ChildrenLockDialog childrenLockDialog = new ChildrenLockDialog(context);
                    childrenLockDialog.setConfirmListener(new ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            // A logged-in user goes straight to order creation; otherwise the
                            // login screen opens with returnTarget, and no order is created in
                            // that flow.
                            if (UserService.getInstance().isLogining()) {
                                StorySubscribePresenter.this.onFinished();
                            } else {
                                LoginOrRegisterActivity.startActivity(context, returnTarget);
                            }
                        }

                        @Override
                        public void onCancel() {
                            //ignored
                        }
                    });
                    childrenLockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onShow(dialog);
                            }
                            if (soundPlayManager != null) {
                                soundPlayManager.play(R.raw.let_mom_subscribe);
                            }
                        }
                    });
                    childrenLockDialog.show();
                } else {
                    // 1 marks a subscribe; onPositionChanged picks the success and failure toasts
                    // by comparing with 1.
                    onPositionChanged(1);
                }
            } else {
                ToastUtils.showToast(KaDaApplication.instance.getResources()
                        .getString(R.string.content_is_offline_can_not_subscribe));
            }
        }
    }

    @Override
    public void executeCancel() {
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The checks run in order: status first, then the subscribed flag and the paid flag. For
        // example, status 1, subscribed 1 and flags 0x20 shows the notice dialog, not the
        // confirmation.
        if (status != 1) {
            ToastUtils.showToast(KaDaApplication.instance.getResources()
                    .getString(R.string.content_is_offline_can_not_cancel_subscribe));
        } else if (subscribed != 1 || (flags & 0x20) == 0x20) {
            // This notice dialog offers only one button, which just hides loading, so no request
            // is sent on this branch.
            Dialog dialog = new AlertDialog.Builder(context).setMessage("这是个付费合辑，不可以取消订阅哦~")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideLoading();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {

            Dialog dialog = new AlertDialog.Builder(context).setMessage("是否取消订阅？")
                    .setPositiveButton("取消订阅", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 2 marks an unsubscribe, so onPositionChanged shows the cancel toasts
                            // and posts a TextHolder instead of an AnimationHelper.
                            onPositionChanged(2);
                        }
                    }).setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissProgressDialog();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void onPositionChanged(final int position) {
        // collectionId is narrowed to int for the API call. The request is built before the
        // loading dialog appears, so that dialog's cancel listener always has a request to cancel.
        subscribeRequest = StoryApi.postSubscribeStory(((int) collectionId), position, payType);
        showLoadingWithListener(new CustomProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                cancelSubscribeRequest();
            }
        });
        subscribeRequest.enqueue(new API.Callback<String>() {
            @Override
            public void onSuccess(final String response) {
                // UI work is posted through handler rather than run directly on the callback's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // An empty body counts as a refusal and gets the offline toast for the
                        // chosen direction, not the failure toast.
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showToast(position == 1 ? R.string.content_is_offline_can_not_subscribe : R.string.content_is_offline_can_not_cancel_subscribe);
                        } else {
                            ToastUtils.showToast(position == 1 ? R.string.subscribe_success_toast : R.string.subscribe_cancel_success_toast);
                            if (position == 1) {
                                EventBusHelper.post(new AnimationHelper());
                            } else {
                                String id = "";
                                if (!TextUtils.isEmpty(resourceId)) {
                                    // Only the part before the first underscore is sent. For
                                    // example, "123_abc" gives "123", and "_" splits into an empty
                                    // array, so id stays "".
                                    String[] strings = resourceId.split("_");
                                    if (strings.length > 0) {
                                        id = strings[0];
                                    }
                                }
                                EventBusHelper.post(new TextHolder(id));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorcode, String errorMessage) {
                hideLoading();
                ToastUtils.showToast(position == 1 ? R.string.subscribe_fail_toast : R.string.subscribe_cancel_fail_toast);
            }
        });
    }

    @Override
    public void onFinished() {
        // Unlike onPositionChanged, the loading dialog appears before the order request is built,
        // so a cancel in that gap finds orderRequest still at its previous value.
        showLoadingWithListener(new CustomProgressDialog.CancelListener() {
            @Override
            public void onCancel() {
                cancelOrderRequest();
            }
        });
        orderRequest = StoryApi.createOrder(((int) collectionId));
        orderRequest.enqueue(new API.Callback<String>() {
            @Override
            public void onSuccess(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (response != null) {
                            int orderId;
                            try {
                                // The body must be the numeric order id. "42" gives 42, while any
                                // non-numeric text shows the offline toast and opens no pay
                                // screen.
                                orderId = Integer.parseInt(response);
                            } catch (NumberFormatException e) {
                                ToastUtils.showToast(KaDaApplication.instance.getResources()
                                        .getString(R.string.content_is_offline_can_not_subscribe));
                                return;
                            }
                            // The StorePayBase event is posted before the pay fragment starts, and
                            // only after a valid order id was parsed.
                            EventBusHelper.post(new StorePayBase());
                            StoryCollectionDetail finalCollectionDetail = null;
                            if (collectionDetail != null) {
                                StoryCollectionDetail.StoryModelInfo modelInfo = collectionDetail.getModelStatus();
                                // The bound detail goes to the pay screen only when it has no
                                // model status; otherwise the pay screen gets null.
                                if (modelInfo == null) {
                                    finalCollectionDetail = collectionDetail;
                                }
                            }
                            ActivityNavigator.startFragmentInActivity(StoryPayFragment.class, new OrderFragParamData(orderId, ((int) collectionId), finalCollectionDetail), true);
                        } else {
                            ToastUtils.showToast(KaDaApplication.instance.getResources()
                                    .getString(R.string.content_is_offline_can_not_subscribe));
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                dismissProgressDialog();
                // Error code 0 or an empty message shows the generic network-error text; any other
                // failure shows the server's message as given.
                if (errorCode == 0 || TextUtils.isEmpty(message))
                    ToastUtils.showToast(KaDaApplication.getInstance().getResources().getString(R.string.create_order_failed_because_net_error));
                else {
                    ToastUtils.showToast(message);
                }

            }
        });
    }

    /**
     * Nulling the field after cancelling makes repeated calls from the cancel listener and release
     * do nothing.
     */
    private void cancelSubscribeRequest() {
        if (subscribeRequest != null) {
            subscribeRequest.cancel();
            subscribeRequest = null;
        }
    }

    private void cancelOrderRequest() {
        if (orderRequest != null) {
            orderRequest.cancel();
            orderRequest = null;
        }
    }

    @Override
    public void release() {
        // The base class is released first, and then both outstanding requests are cancelled so
        // that no callback runs after release.
        super.release();
        cancelSubscribeRequest();
        cancelOrderRequest();
    }
}
