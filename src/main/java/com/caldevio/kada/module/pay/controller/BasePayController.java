/*
 * Runs the client side of two payment flows, buying content and recharging a wallet, and leaves
 * each channel's SDK call to a subclass. createOrder starts a pre-order request and an
 * activity-config request at the same time. Two shared finish flags let the order-pay dialog open
 * only after both requests have answered. continuePay asks the server for channel pay data and
 * hands it to doContinuePaySuccess, whose SDK result is expected to reach paySuccess or payFail,
 * which read the map that continuePay stored. Recharging goes createRechargeOrder, then the
 * subclass's invokePaySdkToRecharge, then paySdkRechargeSuccess or paySdkRechargeFailed, and
 * destroy clears every callback holder and queued handler post.
 */
package com.caldevio.kada.module.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.OtherAPI;
import com.caldevio.kada.api.PayAPI;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.PayResultEvent;
import com.caldevio.kada.main.event.UpdateWalletAccountEvent;
import com.caldevio.kada.main.model.ActivityConfigInfo;
import com.caldevio.kada.main.ui.dialog.CustomProgressDialog;
import com.caldevio.kada.main.ui.story.PaySucceedActivity;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.order.OrderPayDialogActivity;
import com.caldevio.kada.module.order.model.PrePayOrderInfo;
import com.caldevio.kada.module.pay.IPay;
import com.caldevio.kada.module.recharge.RechargeApi;
import com.caldevio.kada.module.recharge.RechargeDialogActivity;
import com.caldevio.kada.module.recharge.RechargeSuccessActivity;
import com.caldevio.kada.module.wallet.WalletDataConvertUtils;
import com.caldevio.kada.module.wallet.model.RedPacketItemDTO;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;
import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply getPayChannel and doContinuePaySuccess, and implement invokePaySdkToRecharge
 * from IPay; the channel code they return is sent to the server and also picks the recharge
 * payType.
 */
public abstract class BasePayController implements IPay {
    /**
     * Keys of the order parameter map built by getOrderParamMap. The values there are a Long
     * collection id, a String order id (possibly null) and an Integer type, and the casts in
     * prePayOrder, continuePay, payFail and skipPaySucceedActivity depend on exactly these boxed
     * types.
     */
    public final static String KEY_ORDER_COLLECTION_ID = "KEY_ORDER_COLLECTION_ID";
    public final static String KEY_ORDER_ID = "KEY_ORDER_ID";
    public final static String KEY_ORDER_TYPE = "KEY_ORDER_TYPE";
    public final static String KEY_ORDER_ATTACH_PARAM = "KEY_ORDER_ATTACH_PARAM";
    /**
     * Channel codes sent to the server as strings; createRechargeOrder maps some of them to a
     * separate recharge payType.
     */
    public static final int CHANNEL_PAY_ALI = 1;// 支付宝
    public static final int CHANNEL_PAY_WX = 2;// 微信
    public static final int CHANNEL_PAY_HW = 6;
    public static final int CHANNEL_PAY_OPPO = 7;// oppo
    public static final int CHANNEL_PAY_VIVO = 10;//  vivo
    public static final int CHANNEL_PAY_WALLET = 99;// 荔枝币支付

    protected Context mContext;
    protected Map<String, Object> mParam;
    /**
     * Subclasses set outTradeNo before paying, and paySuccess queries the order only when it is
     * non-empty; rechargeNO likewise gates the status query in paySdkRechargeSuccess.
     */
    protected String outTradeNo;
    protected String rechargeNO;//充值订单

    /**
     * Callback holders are created lazily and reused across requests, and each set replaces the
     * callback of the previous request.
     */
    protected StrongReference<DefaultCallback> mOrderApiReference;
    protected StrongReference<DefaultCallback> mContinuePayApiReference;
    protected StrongReference<DefaultCallback> mQueryOrderApiReference;
    protected StrongReference<DefaultCallback> mCreateRechargeReference;
    protected StrongReference<DefaultCallback> mQueryRechargeReference;
    private StrongReference<DefaultCallback> mActivityConfigReference;

    /**
     * Passed through unchanged to RechargeSuccessActivity; it is read when the recharge status
     * query answers, so setWalletEntrance must be called before then.
     */
    protected int walletEntrance = 0;//账户余额是从哪个页面进入的
    private PrePayOrderInfo mPrePayOrderInfo;
    private ActivityConfigInfo mActivityConfigInfo;

    /**
     * Both flags are reset in createOrder, and whichever of the two requests finishes second
     * triggers doPrePayOrderFinish to open the pay dialog.
     */
    private boolean isPrePayOrderFinish = false;//获取订单接口是否完成
    private boolean isActivityConfigFinish = false;//获取活动接口是否完成

    /**
     * new Handler() binds to the constructing thread's Looper, so the controller must be built on
     * a thread that has one, normally the main thread.
     */
    protected Handler mHandler;

    public BasePayController(Context context) {
        this.mContext = context;
        this.mHandler = new Handler();
    }

    protected abstract int getPayChannel();

    protected abstract void doContinuePaySuccess(String ret);

    /**
     * Same as the three-argument form with a null order id, which prePayOrder later sends as "0".
     */
    public static Map<String, Object> getOrderParamMap(long collectionId, int type) {
        return getOrderParamMap(collectionId, null, type);
    }

    public static Map<String, Object> getOrderParamMap(long collectionId, String orderId, int type) {
        Map<String, Object> param = new HashMap<>(3);
        param.put(BasePayController.KEY_ORDER_COLLECTION_ID, collectionId);
        param.put(BasePayController.KEY_ORDER_ID, orderId);
        param.put(BasePayController.KEY_ORDER_TYPE, type);
        return param;
    }

    /**
     * Null param does nothing; otherwise shows a progress dialog whose close clears both pending
     * callbacks.
     */
    @Override
    public void createOrder(Map<String, Object> param) {
        if (null == param) {
            return;
        }
        //展示加载动画
        CustomDialogManager manager = DialogFactory.getCustomDialogManager();
        manager.showDialog(mContext, new CustomProgressDialog.Listener() {
            @Override
            public void onClosed() {
                //清除请求
                clearReference(mOrderApiReference);
                clearReference(mActivityConfigReference);
            }
        });
        // Clears results of any earlier run so a stale flag or order cannot open the dialog before
        // both new requests answer.
        isActivityConfigFinish = false;
        isPrePayOrderFinish = false;
        mPrePayOrderInfo = null;
        mActivityConfigInfo = null;
        //预创建订单
        prePayOrder(param);
        //获取优惠活动配置信息
        getActivityConfigInfo();
    }

    /**
     * 预创建订单
     *
     * @param param
     */
    private void prePayOrder(Map<String, Object> param) {
        // A missing or empty order id is sent as "0"; the value must be a String or the cast
        // throws.
        String art = (String) param.get(KEY_ORDER_ID);
        if (TextUtils.isEmpty(art)) {
            art = "0";
        }
        if (null == mOrderApiReference) {
            mOrderApiReference = new StrongReference<>();
        }
        DefaultCallback<PrePayOrderInfo> callback = new DefaultCallback<PrePayOrderInfo>() {
            @Override
            public void onDataReceived(final PrePayOrderInfo data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null data, an empty id, an unparsable id (the exception is logged) or
                        // "0" all leave orderId at 0; for example "abc" fails to parse and ends as
                        // 0.
                        long orderId = 0;
                        if (data != null && !TextUtils.isEmpty(data.getOrderId())) {
                            try {
                                orderId = Long.parseLong(data.getOrderId());
                            } catch (Throwable e) {
                                LogHelper.printStackTrace(e);
                            }
                        }
                        // Still marks the request finished so the progress dialog is dismissed,
                        // but mPrePayOrderInfo stays null and no pay dialog opens.
                        if (orderId == 0) {
                            ToastUtils.showToast(R.string.content_is_offline_can_not_subscribe);
                            isPrePayOrderFinish = true;
                            doPrePayOrderFinish();
                            return;
                        }
                        mPrePayOrderInfo = data;
                        isPrePayOrderFinish = true;
                        doPrePayOrderFinish();
                    }
                });
            }

            @Override
            public void onException(int codeNo, String codeMsg) {
                // With no message from the server a network-error text is shown; otherwise the
                // default handler gets the message.
                if (TextUtils.isEmpty(codeMsg)) {
                    Resources res = KaDaApplication.getInstance().getResources();
                    ToastUtils.showToast(res.getString(R.string.create_order_failed_because_net_error));
                } else {
                    super.onException(codeMsg);
                }
                // Failure also counts as finished, so the progress dialog closes once the config
                // request is done too.
                isPrePayOrderFinish = true;
                doPrePayOrderFinish();
            }
        };
        mOrderApiReference.set(callback);
        // Type and collection id are turned into strings; for example type 2 and collection 15
        // become "2" and "15".
        PayAPI.prePayOrder(String.valueOf(param.get(KEY_ORDER_TYPE)), String.valueOf(param.get(KEY_ORDER_COLLECTION_ID)), art, mOrderApiReference);
    }

    /**
     * 获取活动配置信息
     */
    private void getActivityConfigInfo() {
        if (null == mActivityConfigReference) {
            mActivityConfigReference = new StrongReference<>();
        }
        final DefaultCallback<List<ActivityConfigInfo>> callback = new DefaultCallback<List<ActivityConfigInfo>>() {
            @Override
            public void onDataReceived(final List<ActivityConfigInfo> data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first config entry is used; an empty or null list leaves the
                        // config null and the pay dialog still opens without it.
                        if (data != null && data.size() > 0) {
                            mActivityConfigInfo = data.get(0);
                        }
                        isActivityConfigFinish = true;
                        doPrePayOrderFinish();
                    }
                });
            }

            @Override
            public void onException(int codeNo, String codeMsg) {
                // A config failure does not block the order: the flag is set so the dialog can
                // open with a null config.
                super.onException(codeMsg);
                isActivityConfigFinish = true;
                doPrePayOrderFinish();
            }
        };
        mActivityConfigReference.set(callback);
        OtherAPI.getActivityConfigInfo(2, mActivityConfigReference);
    }

    /**
     * 订单获取和优惠活动信息获取全部完成后才跳转到支付dialog
     */
    private void doPrePayOrderFinish() {
        // Runs on each of the four completion paths and acts only once both flags are true.
        // mContext must be an Activity here, since the cast would otherwise throw.
        if (isPrePayOrderFinish && isActivityConfigFinish) {
            CustomDialogManager manager = DialogFactory.getCustomDialogManager();
            manager.dismissDialog(mContext);
            if (mPrePayOrderInfo != null) {
                OrderPayDialogActivity.startActivity((Activity) mContext, mPrePayOrderInfo, mActivityConfigInfo);
            }
        }
    }

    @Override
    public void continuePay(final Map<String, Object> param) {
        // Stored for paySuccess, payFail and skipPaySucceedActivity, which read the same keys
        // later.
        mParam = param;
        // The type must be a non-null Integer, or unboxing throws before any request is made.
        final int mOrderType = (int) param.get(KEY_ORDER_TYPE);
        //展示加载动画
        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        // Closing this dialog clears only the continue-pay callback.
        customDialogManager.showDialog(mContext, new CustomProgressDialog.Listener() {
            @Override
            public void onClosed() {
                //清除请求
                clearReference(mContinuePayApiReference);
            }
        });
        if (null == mContinuePayApiReference) {
            mContinuePayApiReference = new StrongReference<>();
        }
        DefaultCallback callback = new DefaultCallback<String>() {
            @Override
            public void onDataReceived(final String responseData) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed first; an empty response shows an error toast
                        // and no SDK is called.
                        customDialogManager.dismissDialog(mContext);
                        if (!TextUtils.isEmpty(responseData)) {
                            doContinuePaySuccess(responseData);
                        } else {
                            ToastUtils.showToast(R.string.order_info_error);
                        }
                    }
                });
            }

            @Override
            public void onException(int codeNo, String responseData) {
                // Records the failure as a habit string "orderId,type,collectionId,channel", for
                // example "123,2,15,6" for an order paid on channel 6.
                String action = "payment_result_failure_view";
                StringBuilder builder = new StringBuilder();
                builder.append(param.get(KEY_ORDER_ID)).append(",");
                builder.append(mOrderType).append(",");
                builder.append(param.get(KEY_ORDER_COLLECTION_ID)).append(",");
                builder.append(getPayChannel());
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(builder.toString(), action, TimeUtil.currentTime()));
                //关闭加载对话框
                customDialogManager.dismissDialog(mContext);
                super.onException(responseData);
                // codeNo为0或6000时不关闭页面
                if (codeNo == 0 || codeNo == 6000) {
                    return;
                }
                if (mContext == null) {
                    return;
                }
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.finish();
                }
            }
        };
        mContinuePayApiReference.set(callback);
        PayAPI.continuePay(String.valueOf(mOrderType), String.valueOf(getPayChannel()), String.valueOf(param.get(KEY_ORDER_ID)), mContinuePayApiReference);
    }

    @Override
    public void paySuccess() {
        // The order query runs only when a subclass has stored a trade number.
        if (!TextUtils.isEmpty(outTradeNo)) {
            if (null == mQueryOrderApiReference) {
                mQueryOrderApiReference = new StrongReference<>();
            }
            PayAPI.queryOrder(String.valueOf(getPayChannel()), outTradeNo, mQueryOrderApiReference);
        }
        // Code 1 marks success; payFail fires the same event with 0.
        PayResultEvent payResultEvent = new PayResultEvent(1);
        EventCenter.fireEvent(payResultEvent);
        skipPaySucceedActivity();
    }

    protected void skipPaySucceedActivity() {
        // Does nothing if continuePay never ran, because mParam is null then.
        if (null != mParam) {
            // Delayed 100 ms; destroy removes this post if it runs first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A wrong type or a null value in mParam throws here, and the catch only
                        // logs it, so neither the success page nor the finish happens.
                        long albumId = (long) mParam.get(KEY_ORDER_COLLECTION_ID);
                        String orderId = (String) mParam.get(KEY_ORDER_ID);
                        int type = (Integer) mParam.get(KEY_ORDER_TYPE);
                        //发出更新钱包账户金额事件
                        UpdateWalletAccountEvent updateWalletAccountEvent = new UpdateWalletAccountEvent();
                        EventCenter.fireEvent( updateWalletAccountEvent);
                        // Opens the success page, then finishes the host Activity so the user does
                        // not return to the pay screen.
                        PaySucceedActivity.startActivity(mContext, albumId, orderId, type, getPayChannel());
                        if(mContext != null && mContext instanceof Activity){
                            Activity context = (Activity) mContext;
                            if(!context.isFinishing()){
                                context.finish();
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void payFail() {
        // The habit is recorded only when continuePay stored a map; unlike skipPaySucceedActivity,
        // a bad cast here is not caught.
        if (null != mParam) {
            String orderId = (String) mParam.get(KEY_ORDER_ID);
            int type = (int) mParam.get(KEY_ORDER_TYPE);
            long albumId = (long) mParam.get(KEY_ORDER_COLLECTION_ID);
            String action = "payment_result_failure_view";
            StringBuilder builder = new StringBuilder();
            builder.append(orderId).append(",");
            builder.append(type).append(",");
            builder.append(albumId).append(",");
            builder.append(getPayChannel());
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(builder.toString(), action, TimeUtil.currentTime()));
        }
        // The toast and the failure event (code 0) are sent even when mParam is null.
        Resources res = KaDaApplication.getInstance().getResources();
        ToastUtils.showToast(res.getString(R.string.pay_failed));
        PayResultEvent payResultEvent = new PayResultEvent(0);
        EventCenter.fireEvent(payResultEvent);
    }

    @Override
    public void createRechargeOrder(WalletLevelItemVO walletLevelItemVO) {
        if (walletLevelItemVO == null) {
            return;
        }
        if (mCreateRechargeReference == null) {
            mCreateRechargeReference = new StrongReference<>();
        }
        // Recharge payType defaults to 4; channels 6, 7 and 10 map to 2, 3 and 5, and every other
        // channel keeps 4. For example, an OPPO controller (channel 7) sends payType 3.
        int payType = 4;
        int payChannel = getPayChannel();
        if (payChannel == CHANNEL_PAY_HW) {
            payType = 2;
        } else if (payChannel == CHANNEL_PAY_OPPO) {
            payType = 3;
        } else if (payChannel == CHANNEL_PAY_VIVO) {
            payType = 5;
        }
        int priceLevelId = walletLevelItemVO.id;
        DefaultCallback callback = new DefaultCallback<String>() {
            @Override
            public void onDataReceived(final String data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-empty order data goes to the subclass SDK call; empty data is
                        // dropped with no message.
                        if (!TextUtils.isEmpty(data)) {
                            //调用对应的支付sdk
                            invokePaySdkToRecharge(data);
                        }
                    }
                });
            }

            @Override
            public void onException(int codeNo, String codeMsg) {
                // Failure gets only the default handling; no SDK is started.
                super.onException(codeNo, codeMsg);
            }
        };
        mCreateRechargeReference.set(callback);
        RechargeApi.createRechargeOrder(payType, priceLevelId, payChannel, mCreateRechargeReference);
    }

    @Override
    public void paySdkRechargeSuccess() {
        // With no recharge number nothing happens, so no success page is shown.
        if (!TextUtils.isEmpty(rechargeNO)) {
            if (mQueryRechargeReference == null) {
                mQueryRechargeReference = new StrongReference<>();
            }
            DefaultCallback callback = new DefaultCallback<RedPacketItemDTO>() {
                @Override
                public void onDataReceived(final RedPacketItemDTO redPacketItemDTO) {
                    // No handler post is needed here because skipRechargeSuccessActivity posts to
                    // mHandler itself; a returned packet is converted with NORMAL status and shown
                    // on the success page.
                    if (redPacketItemDTO != null) {
                        RedPacketItemVO redPacketItemVO = WalletDataConvertUtils.toRedPacketItemVO(redPacketItemDTO, RedPacketItemVO.RedPackageStatus.NORMAL);
                        LogHelper.d("PayController", "recharge flow->有奖励红包，奖励金额：" + redPacketItemVO.faceValue);
                        skipRechargeSuccessActivity(redPacketItemVO, walletEntrance);
                    } else {
                        LogHelper.d("PayController", "recharge flow->无奖励红包");
                        skipRechargeSuccessActivity(null, walletEntrance);
                    }
                }

                @Override
                public void onException(int codeNo, String codeMsg) {
                    // The SDK has already reported success, so a failed status query still opens
                    // the success page, just without a reward packet.
                    super.onException(codeNo, codeMsg);
                    LogHelper.d("PayController", "recharge flow->查询充值订单状态失败");
                    skipRechargeSuccessActivity(null, walletEntrance);
                }
            };
            mQueryRechargeReference.set(callback);
            RechargeApi.notifyServerQueryStatus(rechargeNO, mQueryRechargeReference);
        }
    }

    private void skipRechargeSuccessActivity(final RedPacketItemVO redPacketItemVO, final int walletEntrance) {
        // After 100 ms mContext is cast to Activity for the start call, but the host is finished
        // only when it is a RechargeDialogActivity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RechargeSuccessActivity.start((Activity) mContext, redPacketItemVO, walletEntrance);
                //发出更新钱包账户金额事件
                UpdateWalletAccountEvent updateWalletAccountEvent = new UpdateWalletAccountEvent();
                EventCenter.fireEvent( updateWalletAccountEvent);
                if (mContext instanceof  Activity) {
                    Activity context = (Activity) mContext;
                    if (context instanceof RechargeDialogActivity) {
                        if (!context.isFinishing()) {
                           context.finish();
                        }
                    }
                }
            }
        }, 100);
    }

    @Override
    public void paySdkRechargeFailed() {
        // Shows a toast and logs a purchase-failure habit with an empty extra; the order server is
        // not told.
        ToastUtils.showToast("充值不成功，请再试一次哦");
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "purchase_failure", TimeUtil.currentTime()));
    }

    public void setWalletEntrance(int walletEntrance) {
        this.walletEntrance = walletEntrance;
    }

    /**
     * Null-safe, since holders are created only when their request first runs.
     */
    protected void clearReference(StrongReference<DefaultCallback> apiReference) {
        if (null != apiReference) {
            apiReference.clear();
        }
    }


    /**
     * Should run when the host is torn down: it removes all pending handler posts, including the
     * delayed success jumps, clears every callback holder and dismisses all dialogs for mContext.
     */
    public void destroy() {
        if (null != this.mHandler) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
        clearReference(mOrderApiReference);
        clearReference(mContinuePayApiReference);
        clearReference(mQueryOrderApiReference);
        clearReference(mCreateRechargeReference);
        clearReference(mQueryRechargeReference);
        clearReference(mActivityConfigReference);
        DialogFactory.dismissAllDialog(mContext);
    }

}
