/*
 * Pays for the order of one story collection. applyArguments must run before onFragmentCreated: it
 * gets either a FragmentArgs holding the collection and the order id as text, or an order list
 * item that carries only the ids. loadCollection then shows the collection it was given, or
 * fetches it by collectId. showCollection wires the two payment rows: each asks the API for order
 * info for its channel and hands it to PayManager. Alipay results come back through handleMessage
 * on the fragment's handler and WeChat results as a PayEvent on the event bus; both end in
 * onPaySuccess, onPayCancel or onPayFailed. Each of these records payStatus, opens a result screen
 * and leaves this one.
 */
package com.caldevio.kada.main.ui.story;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.AppDataManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.PayManager;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.event.OrderChangedEvent;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.FragmentArgs;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.store.event.PayEvent;
import com.caldevio.kada.store.event.SubscribeChangedEvent;
import com.caldevio.kada.store.util.PriceFormatter;
import com.caldevio.kada.store.model.AliPayResult;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Story collection 订单支付 UI
 */
public class StoryPayFragment extends TitleBasedFragment {
    //for track
    int orderId;
    int collectId;
    /**
     * Holds the latest pay-order request; each tap on a payment row replaces it, and onDestroy
     * cancels it.
     */
    ApiRequests.ApiRequest2 orderRequest;
    int selectedIndex;
    boolean isPaying = false;

    private SimpleDraweeView coverView;
    private LinearLayout alipayLayout, wechatLayout;
    private TextView bookNameView;
    private TextView priceView;
    private DataLoadingView loadingView;
    StoryCollectionDetail collection;
    /**
     * The collection-detail fetch, kept so onDestroy can cancel it.
     */
    private ApiRequests.ApiRequest2 pendingRequest;
    /**
     * Stays null when the arguments were an order list item; in that case the result screens
     * receive null and the page-view tracking is skipped.
     */
    private FragmentArgs fragmentData;
    /**
     * Created in showCollection, so the payment handlers depend on the collection having been
     * shown.
     */
    private PayingDialog payingDialog;

    /**
     * Static, so it keeps the last result across instances: 100 for success, 200 for cancel, 300
     * for failure, and 0 before any result.
     */
    public static int payStatus = 0;

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setContentView(R.layout.fragment_story_pay);
        initViews();
        loadCollection();
        EventBus.subscribe(this, new EventListener() {

            public void onEvent(PayEvent event) {
                // A null status is ignored, and any status other than the three listed is handled
                // as a failure.
                if (event.getStatus() != null) {
                    switch (event.getStatus()) {
                        case success:
                            onPaySuccess();
                            break;
                        case fail:
                            onPayFailed();
                            break;
                        case cancle:
                            onPayCancel();
                            break;
                        default:
                            onPayFailed();
                            break;
                    }
                }
            }
        }).register();
    }

    @Override
    public void applyArguments(Object args) {
        super.applyArguments(args);

        if (args != null && args instanceof FragmentArgs) {
            // FragmentArgs 为 <StoryCollectionDetail, orderId>
            fragmentData = (FragmentArgs) args;
            // data must be a StoryCollectionDetail and text a decimal integer; otherwise the cast
            // or Integer.valueOf throws.
            collection = (StoryCollectionDetail) fragmentData.data;
            orderId = Integer.valueOf(fragmentData.text);
            collectId = collection.getCollectId();
        } else if (args != null && args instanceof StoryOrderListInfo.StoryOrderItemInfo) {
            // StoryOrderItemInfo 提供 orderId 和 collectId
            orderId = ((StoryOrderListInfo.StoryOrderItemInfo) args).getId();
            collectId = ((StoryOrderListInfo.StoryOrderItemInfo) args).getCollectId();
        }

    }

    private void initViews() {
        setTitle("订单支付");
        coverView = (SimpleDraweeView) findViewById(R.id.cover);
        alipayLayout = (LinearLayout) findViewById(R.id.ll_zfb);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wx);
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        loadingView = (DataLoadingView) findViewById(R.id.loading);
        // The loading state shows until the collection is displayed; retry shows it again and
        // repeats the fetch.
        if (loadingView != null) {
            loadingView.showLoading();
            loadingView.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.showLoading();
                    loadCollection();
                }
            });
        }

        // The title bar back button goes through the same exit confirmation as the back key.
        getTitleBar().setLeftOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmExit();
            }
        });
    }

    /**
     * Uses the collection from the arguments when there is one; otherwise it fetches by collectId.
     * A failure with code 6000 shows not found, any other failure shows the error state, and a
     * null result also shows the error state.
     */
    private void loadCollection() {
        if (collection != null) {
            showCollection(collection);
            if (loadingView != null) {
                loadingView.hide();
            }
        } else {
            pendingRequest = ApiClient.getCollectionDetail(collectId, false);
            pendingRequest.start(new ApiRequests.RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    showDetail((StoryCollectionDetail) data);
                }

                @Override
                public void onFailure(int code, String message) {
                    if (loadingView != null) {
                        if (code == 6000) {
                            loadingView.showNotFound();
                        } else {
                            loadingView.showError();
                        }
                    }
                }

                public void showDetail(StoryCollectionDetail detail) {
                    if (detail != null) {
                        showCollection(detail);
                        if (loadingView != null) {
                            loadingView.hide();
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.showError();
                        }
                    }
                }
            });
        }
    }

    private void showCollection(StoryCollectionDetail data) {
        coverView.setBackgroundResource(R.drawable.bg_story_collect);
        coverView.setPadding(DensityUtils.dpToPxRounded(5), DensityUtils.dpToPxRounded(5), DensityUtils.dpToPxRounded(5),
                DensityUtils.dpToPxRounded(5));
        ImageLoader.load(data.getCoverUrl(), coverView, DensityUtils.dpToPx(100), DensityUtils.dpToPx(100));
        bookNameView.setText("《" + data.getName() + "》");
        // The price is in cents: 1990 becomes the string "19.9" before PriceFormatter formats it,
        // and then a currency suffix is added.
        priceView.setText(PriceFormatter.format("" + ((double) data.getPrice() / 100)) + "元");

        // The paying dialog gets the collection id, its subscribe state and the order id.
        payingDialog = new PayingDialog(getHostActivity(), data.getCollectId(), data.getSubscribe(), orderId);

        alipayLayout.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Records the tap with the order id and collection id joined by a comma.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId, "story_order_payment_alipay_click", SessionUtils.getTimestamp()));
                if (!payingDialog.isShowing()) {
                    payingDialog.show();
                }

                // This row requests order info with channel code 1; the WeChat row uses 2.
                orderRequest = ApiClient.getPayOrderInfo(1, orderId);
                orderRequest.start(new ApiRequests.RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        launchPayment((String) data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (payingDialog.isShowing()) {
                            payingDialog.dismiss();
                        }
                        ToastUtils.show(message);
                        // A failure to get order info opens the failure screen with the collection
                        // id, not the fragment arguments.
                        FragmentNavigator.startFragment(PayFailedFragment.class, collectId, true);
                    }

                    public void launchPayment(String orderInfo) {
                        if (orderInfo != null) {
                            // Passes the fragment handler so the Alipay result comes back as a
                            // message to handleMessage.
                            PayManager.getInstance().payWithAlipay(getHostActivity(), orderInfo, getHandler());
                        }
                    }
                });
            }
        });

        wechatLayout.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId, "story_order_payment_wechat_pay_click", SessionUtils.getTimestamp()));
                // When WeChat is not usable, a toast is shown instead of the paying dialog, but
                // the order request below is still sent.
                boolean isWechatAvailable = isWechatAvailable();
                if(!isWechatAvailable){
                    ToastUtils.show("您还没有安装微信哦~");
                }
                if (isWechatAvailable && !payingDialog.isShowing()) {
                    payingDialog.show();
                }

                orderRequest = ApiClient.getPayOrderInfo(2, orderId);
                orderRequest.start(new ApiRequests.RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        launchPayment((String) data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (payingDialog.isShowing()) {
                            payingDialog.dismiss();
                        }
                        ToastUtils.show(message);
                        FragmentNavigator.startFragment(PayFailedFragment.class, collectId, true);
                    }

                    public void launchPayment(String orderInfo) {
                        if (orderInfo != null) {
                            // The WeChat result does not reach handleMessage; it comes back as the
                            // PayEvent handled in onFragmentCreated.
                            PayManager.getInstance().payWithWechat(getHostActivity(), orderInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1000 carries an Alipay result; every message, including 1000, is still
        // passed to the superclass.
        if (msg.what == 1000) {
            AliPayResult payResult = new AliPayResult(msg.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                onPaySuccess();
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "6001"为用户取消支付
                onPayCancel();
            } else {
                onPayFailed();
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * Closes the dialog and shows the success screen, marks the collection as purchased in local
     * data, posts events so order and subscription views refresh, then presses back to leave this
     * screen.
     */
    void onPaySuccess() {
        payStatus = 100;
        if (payingDialog.isShowing()) {
            payingDialog.dismiss();
        }
        ToastUtils.show("支付成功");
        FragmentNavigator.startFragment(PaySucceedFragment.class, fragmentData, true);
        AppDataManager.getInstance().markPurchased(collectId);
        EventBus.post(new OrderChangedEvent());
        EventBus.post(new SubscribeChangedEvent());
        getHostActivity().onBackPressed();
    }

    /**
     * Follows the same steps as failure but records 200, because the user cancelled.
     */
    void onPayCancel() {
        payStatus = 200;
        if (payingDialog.isShowing()) {
            payingDialog.dismiss();
        }
        ToastUtils.show("用户取消");
        FragmentNavigator.startFragment(PayFailedFragment.class, fragmentData, true);
        getHostActivity().onBackPressed();
    }

    void onPayFailed() {
        payStatus = 300;
        if (payingDialog.isShowing()) {
            payingDialog.dismiss();
        }
        ToastUtils.show("支付错误");
        FragmentNavigator.startFragment(PayFailedFragment.class, fragmentData, true);
        getHostActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both requests in flight, so no callback reaches this fragment after it is
        // destroyed.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        if (orderRequest != null) {
            orderRequest.cancel();
            orderRequest = null;
        }
    }

    // 提示是否退出
    void confirmExit() {
        // Staying rebinds the back key. Leaving finishes the whole host activity, not only this
        // fragment. Touching outside simply closes the dialog.
        Dialog dialog = new AlertDialog.Builder(getHostActivity())
                .setMessage("是否暂不支付？稍后可到订单中心继续支付哦~")
                .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        continuePay();
                    }
                })
                .setNegativeButton("暂不支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getHostActivity().finish();
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener sits on the root view and needs focus to get key events, so it is bound
        // again each time the fragment resumes.
        bindBackKey();
    }

    /**
     * The user stays on the payment choices: the view takes the focus back, so the next back key
     * asks again.
     */
    void continuePay() {
        bindBackKey();
    }

    private void bindBackKey() {
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN opens the dialog, but both the down and up events of the back
                // key are consumed, so the default back action never runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        confirmExit();
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Registers an app id with the SDK, then requires that WeChat is both installed and supports
     * the API.
     */
    boolean isWechatAvailable() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(getHostActivity(), null);
        String appId = "YOUR_WECHAT_APP_ID";
        wxApi.registerApp(appId);
        boolean isInstalled = wxApi.isWXAppInstalled();
        boolean supportAPI = wxApi.isWXAppSupportAPI();
        return isInstalled && supportAPI;
    }

    @Override
    public void onUserVisible(boolean firstTime, boolean manual) {
        super.onUserVisible(firstTime, manual);
        // Tracks the page view once, 500 ms after the first time the fragment is shown, and only
        // when the arguments were a FragmentArgs.
        if (firstTime) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragmentData != null) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId, "story_order_payment_view", SessionUtils.getTimestamp()));
                    }
                }
            }, 500);
        }
    }

}
