/*
 * Runs the subscribe flow for one story collection using the data given to setRelatedData.
 * doSubscribe checks the state and status first. A charged collection then goes through the
 * children lock to createOrder, and a free one goes to subscribe(1). subscribe shows a progress
 * dialog and sends the request with a held callback. The result is posted to the main thread,
 * where it updates the subscribed flag, the local id list and the event bus.
 */
package com.caldevio.kada.main.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;

/**
 * Subscribes the user to a story collection: a free one directly, a paid one after the parent
 * passed the children lock, through an order. A user who is not signed in is sent to login first,
 * with the tag of the step to repeat afterwards.
 */
public class StoryCollectionSubscribeController {

    /** Order type of a story collection. */
    private static final int ORDER_TYPE_STORY = 2;

    /**
     * Checked by isValidContext before every action. A null context or a finishing activity stops
     * the flow silently.
     */
    private final Context context;
    /**
     * Passed to the login screen when subscribe or createOrder finds no signed-in user.
     */
    private final String subscribeTag;
    private final String createOrderTag;

    /**
     * These fields start at 0. Until setRelatedData is called, collectionId 0 makes doSubscribe
     * return at once.
     */
    private long collectionId;
    /**
     * The value 1 means already subscribed. It is set to 1 after a successful request, so a second
     * doSubscribe does nothing.
     */
    private int subscribe;
    private int status;
    private long extFlag;
    private int type;

    /**
     * Holds the callback handed to StoryAPI. clearReference empties it when the progress dialog
     * closes.
     */
    private StrongReference<DefaultCallback> subscribeReference;

    public StoryCollectionSubscribeController(Context context, String subscribeTag, String createOrderTag) {
        this.context = context;
        this.subscribeTag = subscribeTag;
        this.createOrderTag = createOrderTag;
    }

    public void setRelatedData(long collectionId, int subscribe, int status, long extFlag, Integer type) {
        this.collectionId = collectionId;
        this.subscribe = subscribe;
        this.status = status;
        this.extFlag = extFlag;
        // A null type is sent as 0.
        this.type = type == null ? 0 : type;
    }

    /**
     * Starts the subscription; the listener hears when the children lock shows.
     */
    public void doSubscribe(DialogInterface.OnShowListener listener) {
        // Nothing happens here for a gone context, a missing collection or a collection already
        // subscribed.
        if (!isValidContext() || collectionId == 0 || subscribe == 1) {
            return;
        }
        // Only online (1) or pending (0) content can be subscribed.
        if (status != 1 && status != 0) {
            ToastUtils.showToast(R.string.content_is_offline_can_not_subscribe);
            return;
        }
        // Dismissing the lock without answering does nothing, so only a correct answer goes on to
        // createOrder.
        if (Extflag.isChargeStoryCollection(extFlag)) {
            ChildrenLockDialog childrenLockDialog = new ChildrenLockDialog(context);
            childrenLockDialog.setCallback(new ChildrenDialogCallback() {
                @Override
                public void onDirectDismiss() {
                }

                @Override
                public void onAnswerRight() {
                    createOrder();
                }
            });
            childrenLockDialog.setOnShowListener(listener);
            childrenLockDialog.show();
        } else {
            // A free collection always subscribes with status 1.
            subscribe(1);
        }
    }

    /**
     * Sends the subscription of a free collection; status 1 subscribes.
     */
    public void subscribe(int subscribeStatus) {
        if (!isValidContext()) {
            return;
        }
        // Without a login, no request is sent. The login screen gets subscribeTag so the step can
        // be repeated.
        if (!UserService.getInstance().isLogining()) {
            LoginOrRegisterActivity.startActivity(context, subscribeTag);
            return;
        }
        final CustomDialogManager dialogManager = DialogFactory.getCustomDialogManager();
        dialogManager.showDialog(context, new com.caldevio.kada.main.ui.dialog.CustomProgressDialog.Listener() {
            @Override
            public void onClosed() {
                clearReference();
            }
        });
        // The holder is created lazily, and again after clearReference has set it to null.
        if (subscribeReference == null) {
            subscribeReference = new StrongReference<>();
        }
        subscribeReference.set(new DefaultCallback<String>() {
            @Override
            public void onDataReceived(final String data) {
                // The result is posted to the main looper, so the dialog and toasts run on the
                // main thread whatever thread delivers the callback.
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.dismissDialog(context);
                        // Null data counts as a failure.
                        if (data != null) {
                            // The flag is updated first, then the id is stored locally, then the
                            // event is fired. Listeners that read local state therefore already
                            // see the subscription.
                            subscribe = 1;
                            ToastUtils.showToast(R.string.subscribe_success);
                            LocalSubscribeUtil.addStorySubscribeId(collectionId);
                            EventCenter.fireEvent(new SubscribeSuccessEvent(collectionId));
                        } else {
                            ToastUtils.showToast(R.string.subscribe_failed);
                        }
                    }
                });
            }

            @Override
            public void onException(String errorMessage) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.dismissDialog(context);
                        ToastUtils.showToast(R.string.subscribe_failed);
                    }
                });
            }
        });
        StoryAPI.storyAPI_subscribe(collectionId, subscribeStatus, type, subscribeReference);
    }

    /**
     * Orders a paid collection; the pay controller shows the order and the payment.
     */
    public void createOrder() {
        if (!isValidContext()) {
            return;
        }
        if (!UserService.getInstance().isLogining()) {
            LoginOrRegisterActivity.startActivity(context, createOrderTag);
            return;
        }
        // If no pay controller is returned, no order is made.
        BasePayController controller = PayManager.getPayController(context);
        if (controller != null) {
            controller.createOrder(BasePayController.getOrderParamMap(collectionId, ORDER_TYPE_STORY));
        }
    }

    private boolean isValidContext() {
        // A context that is not an activity always counts as valid.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    private void clearReference() {
        if (subscribeReference != null) {
            subscribeReference.clear();
            subscribeReference = null;
        }
    }
}
