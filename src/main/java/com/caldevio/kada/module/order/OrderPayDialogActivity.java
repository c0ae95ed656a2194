/*
 * Shows a payment dialog anchored at the bottom of the screen for an order that has been pre-paid.
 * The caller passes a PrePayOrderInfo and an optional ActivityConfigInfo through startActivity,
 * and doInitData reads them back. updatePrePayInfoView then works out the amount due after the
 * red-packet deduction, renders it, and chooses which pay buttons to show through initPayButton.
 * Clicks go through two listeners: one opens the banner redirect or the deduction detail, the
 * other logs a usage event and routes to wallet pay (behind a children-lock check) or to a pay
 * controller from PayManager. mPrePayOrderInfo is the shared state every step reads; on every
 * resume after the first, prePayOrder fetches it again and reruns updatePrePayInfoView.
 */
package com.caldevio.kada.module.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.PayAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.model.ActivityConfigInfo;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.ui.dialog.CustomProgressDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.order.model.PrePayOrderInfo;
import com.caldevio.kada.module.order.view.OrderCollectInfoView;
import com.caldevio.kada.module.order.view.RedPacketDeductionView;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.pay.controller.VivoPayController;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.widget.CollectionSubscribeView;
import com.caldevio.logger.LogHelper;

import java.io.Serializable;
import java.util.Map;

/**
 * 订单支付弹框
 */
public class OrderPayDialogActivity extends BaseActivity {

    /**
     * Extra key for the PrePayOrderInfo; the value travels as a Serializable and is read back in
     * doInitData with getSerializableExtra.
     */
    private static final String KEY_PRE_PAY_ORDER_INFO = "KEY_PRE_PAY_ORDER_INFO";

    /**
     * Extra key for the optional banner config; when it is absent, doInitData neither shows the
     * banner nor logs a banner impression.
     */
    private static final String KEY_ACTIVITY_CONFIG_INFO = "KEY_ACTIVITY_CONFIG_INFO";

    /**
     * Order id treated as invalid alongside null and empty; doPayClick and prePayOrder refuse to
     * go on with it and show the order_info_error toast.
     */
    private static final String ERROR_ORDER_ID = "0";

    /**
     * 是否从页面onResume->onCreate, onResume
     */
    private boolean isFirstIn = true;

    /**
     * Current order snapshot read by every click handler; prePayOrder replaces it as a whole only
     * when the refetch returns a parseable, non-zero order id.
     */
    private PrePayOrderInfo mPrePayOrderInfo;

    private ActivityConfigInfo mActivityConfigInfo;

    /**
     * Holds the callback of the prePayOrder request in flight; clearing it (progress dialog
     * closed, or onDestroy) drops that callback. It is created lazily once and reused across
     * requests.
     */
    private StrongReference<DefaultCallback> mOrderApiReference;

    /**
     * Amount due after deduction, in hundredths of the displayed price (it is divided by 100 for
     * display) and clamped at zero; only updatePrePayInfoView sets it, and the balance-row click
     * compares it with the wallet balance.
     */
    private long needPayAmount;
    /******************************************************************* View ********************************************************/

    @BindView(R.id.orderCollectInfoView)
    OrderCollectInfoView orderCollectInfoView;

    @BindView(R.id.redPacketDeductionView)
    RedPacketDeductionView redPacketDeductionView;

    @BindView(R.id.finalPriceTextView)
    TextView finalPriceTextView;

    @BindView(R.id.confirmPayView)
    View confirmPayView;

    @BindView(R.id.balanceLayout)
    View balanceLayout;

    @BindView(R.id.wxPayButton)
    View wxPayButton;

    @BindView(R.id.hwPayButton)
    View hwPayButton;

    @BindView(R.id.oppoPayButton)
    View oppoPayButton;

    @BindView(R.id.aliPayButton)
    View aliPayButton;

    @BindView(R.id.vivoPayButton)
    View vivoPayButton;

    @BindView(R.id.isNeedReChargeView)
    View isNeedReChargeView;

    @BindView(R.id.jdPayView)
    TextView jdPayView;

    @BindView(R.id.bannerImageView)
    SimpleDraweeView bannerImageView;

    @BindView(R.id.closeImageView)
    View closeImageView;

    /**
     * Both extras must be Serializable because doInitData reads them with getSerializableExtra.
     * Any exception, for example from a null activity, is logged and swallowed, so the caller gets
     * no signal that the dialog did not open. The translate_in enter animation pairs with
     * translate_out in finish.
     */
    public static void startActivity(Activity activity, PrePayOrderInfo prePayOrderInfo, ActivityConfigInfo activityConfigInfo){
        try{
            Intent intent = new Intent(activity, OrderPayDialogActivity.class);
            intent.putExtra(KEY_PRE_PAY_ORDER_INFO, prePayOrderInfo);
            intent.putExtra(KEY_ACTIVITY_CONFIG_INFO, activityConfigInfo);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_in, 0);
        }catch (Exception e){
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // Touching outside the window finishes the activity, so it can be dismissed like a dialog.
        setFinishOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets the window attributes for a sheet that is anchored at the bottom, fills the width
        // and is sized to its content.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        closeImageView.setOnClickListener(animClickListener);

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
        // Banner width is the screen width minus a 38dp margin on each side, and its height keeps
        // a 317:79 ratio. For example, a 1080px screen where dp2px(38) returns 114 gives a width
        // of 1080 - 228 = 852 and a height of 852*79/317 = 212 after integer division.
        int width = ScreenUtil.getScreenWidth() - 2 * LocalDisplay.dp2px(38);
        int height = width * 79 / 317;
        linearLayoutParams.width = width;
        linearLayoutParams.height = height;
        bannerImageView.setLayoutParams(linearLayoutParams);
        // The banner and the deduction row use the no-double-click listener because both open
        // other screens; the close and pay controls use the animated listener.
        bannerImageView.setOnClickListener(noDoubleClickListener);
        redPacketDeductionView.setOnClickListener(noDoubleClickListener);

        confirmPayView.setOnClickListener(animClickListener);
        balanceLayout.setOnClickListener(animClickListener);
        wxPayButton.setOnClickListener(animClickListener);
        aliPayButton.setOnClickListener(animClickListener);
        hwPayButton.setOnClickListener(animClickListener);
        oppoPayButton.setOnClickListener(animClickListener);
        vivoPayButton.setOnClickListener(animClickListener);
    }

    @Override
    public void doInitData() {
        super.doInitData();

        // The instanceof checks also reject null, so a missing or wrong-typed extra leaves its
        // field null. Without an order info nothing is rendered, and the pay handlers later show
        // an error toast.
        Intent intent = getIntent();
        if(intent != null){
            Serializable prePayOrderInfo = intent.getSerializableExtra(KEY_PRE_PAY_ORDER_INFO);
            Serializable activityConfigInfo = intent.getSerializableExtra(KEY_ACTIVITY_CONFIG_INFO);
            if(activityConfigInfo != null && activityConfigInfo instanceof ActivityConfigInfo){
                mActivityConfigInfo = (ActivityConfigInfo) activityConfigInfo;
                // Logs a banner impression keyed by the redirect id as soon as a config is
                // present.
                UserHabitService.getInstance()
                        .trackHabit(UserHabitService.newUserHabit(mActivityConfigInfo.getRedirectId(),
                                "order_payment_activity_view",
                                TimeUtil.currentTime()));

                bannerImageView.setVisibility(View.VISIBLE);
                FrescoUtils.showImg(bannerImageView, mActivityConfigInfo.getImageUrl());
            }

            if(prePayOrderInfo != null && prePayOrderInfo instanceof PrePayOrderInfo){
                mPrePayOrderInfo = (PrePayOrderInfo) prePayOrderInfo;
                updatePrePayInfoView();
            }
        }
    }


    /**
     * Works out the amount due as the price minus the red-packet pay, which counts only when
     * deductionType is 1, then clamps the result at zero. For example, a price of 1990 with
     * redPacketsPay 500 and type 1 gives 1490, shown from the string "14.9" after
     * PriceUtil.formatPrice; any other type leaves 1990. It then logs order_payment_view and ends
     * by choosing the pay buttons, so it must run after mPrePayOrderInfo is set.
     */
    private void updatePrePayInfoView(){
        if(mPrePayOrderInfo == null){
            return;
        }
        long originPrice = mPrePayOrderInfo.getPrice();
        orderCollectInfoView.update(mPrePayOrderInfo.getType(),
                mPrePayOrderInfo.getCoverUrl(), mPrePayOrderInfo.getName(),
                originPrice);

        int deductionType = mPrePayOrderInfo.getDeductionType();
        redPacketDeductionView.update(deductionType,
                mPrePayOrderInfo.getRedPacketsDeductionAmount(),
                mPrePayOrderInfo.getRedPacketsPay(),
                true);

        long deductionAmount = 0;
        if(deductionType == 1){
            deductionAmount = mPrePayOrderInfo.getRedPacketsPay();
        }

        needPayAmount = originPrice - deductionAmount;

        if(needPayAmount < 0){
            needPayAmount = 0;
        }

        String strNeedPay =
                String.valueOf(needPayAmount / 100f);
        strNeedPay = PriceUtil.formatPrice(strNeedPay);
        finalPriceTextView.setText(String.format(AppUtils.getString(
                R.string.product_price), strNeedPay));

        // The event payload is orderId,collectId,type followed by deductionType, then 1 if any
        // red-packet pay exists (else 0), then 1 if the order is free (else 0). For example,
        // "123,45,2,1,1,0" is a deducted order that still needs payment.
        StringBuilder stringBuilder =
                getOrderHabit()
                .append(",")
                .append(mPrePayOrderInfo.getDeductionType())
                .append(",")
                .append(mPrePayOrderInfo.getRedPacketsPay() > 0 ? 1 : 0)
                .append(",")
                .append(needPayAmount != 0 ? 0 : 1);
        UserHabitService.getInstance()
                .trackHabit(UserHabitService.newUserHabit(stringBuilder.toString(),
                        "order_payment_view",
                        TimeUtil.currentTime()));

        initPayButton();
    }

    /**
     * Works out the amount due the same way but without clamping, which makes no difference
     * because any value at or below zero takes the free branch. It reads mPrePayOrderInfo without
     * a null check, relying on updatePrePayInfoView having checked it first.
     */
    private void initPayButton(){
        long redPacketPay = 0;
        int deductionType = mPrePayOrderInfo.getDeductionType();
        if(deductionType == 1){
            redPacketPay = mPrePayOrderInfo.getRedPacketsPay();
        }

        long realNeedPayAmount = mPrePayOrderInfo.getPrice() - redPacketPay;
        long walletBalance = mPrePayOrderInfo.getWalletBalance();

        // For a free order only the confirm button is shown; clicking it goes through the
        // children-lock check to wallet payment method 99.
        if(realNeedPayAmount <= 0){
            confirmPayView.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
            wxPayButton.setVisibility(View.GONE);
            aliPayButton.setVisibility(View.GONE);
            hwPayButton.setVisibility(View.GONE);
            oppoPayButton.setVisibility(View.GONE);
            vivoPayButton.setVisibility(View.GONE);
        }else{
            confirmPayView.setVisibility(View.GONE);
            // The recharge hint shows when the amount due exceeds the wallet balance, for example
            // 1490 due with a balance of 1000.
            isNeedReChargeView.setVisibility(realNeedPayAmount > walletBalance ?
                    View.VISIBLE : View.GONE);
            jdPayView.setText(String.format(AppUtils.getString(
                    R.string.balance), PriceUtil.format2(walletBalance)));
            // The third-party buttons depend on the channel code from AppUtils. Codes 6 and 7 show
            // only their own vendor button; code 10 and every other code show the WeChat and
            // Alipay buttons.
            int payChannelCode = AppUtils.getThirdChannelPay();
            switch (payChannelCode){
                case 6://华为支付
                    hwPayButton.setVisibility(View.VISIBLE);
                    wxPayButton.setVisibility(View.GONE);
                    aliPayButton.setVisibility(View.GONE);
                    oppoPayButton.setVisibility(View.GONE);
                    vivoPayButton.setVisibility(View.GONE);
                    break;
                case 7://OPPO支付
                    oppoPayButton.setVisibility(View.VISIBLE);
                    wxPayButton.setVisibility(View.GONE);
                    aliPayButton.setVisibility(View.GONE);
                    hwPayButton.setVisibility(View.GONE);
                    vivoPayButton.setVisibility(View.GONE);
                    break;
                // Under this code the vendor button stays hidden while WeChat and Alipay are
                // shown. Their click handlers route to method 10 with a sub-type when
                // AppUtils.isVivoChannel() is true.
                case 10://VIVO支付
                    vivoPayButton.setVisibility(View.GONE);
                    hwPayButton.setVisibility(View.GONE);
                    wxPayButton.setVisibility(View.VISIBLE);
                    aliPayButton.setVisibility(View.VISIBLE);
                    oppoPayButton.setVisibility(View.GONE);
                    break;

                default:
                    wxPayButton.setVisibility(View.VISIBLE);
                    aliPayButton.setVisibility(View.VISIBLE);
                    hwPayButton.setVisibility(View.GONE);
                    oppoPayButton.setVisibility(View.GONE);
                    vivoPayButton.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Guards the two controls that leave this screen against repeated taps.
     */
    KaDaApplication.NoDoubleClickListener noDoubleClickListener
            = new KaDaApplication.NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()){
                case R.id.bannerImageView:
                    //打开
                    if(mActivityConfigInfo == null){
                        return;
                    }
                    UserHabitService.getInstance()
                            .trackHabit(UserHabitService.newUserHabit(mActivityConfigInfo.getRedirectId(),
                                    "order_payment_activity_click",
                                    TimeUtil.currentTime()));


                    // After redirecting, the dialog closes only when RedirectHelper reports that
                    // the URI opens a new page; otherwise it stays open.
                    String redirectUri = mActivityConfigInfo.getRedirectUri();
                    RedirectHelper.redirect(redirectUri);
                    if(RedirectHelper.isURLSchemeNeedOpenNewPage(redirectUri)){
                        finish();
                    }
                    break;

                case R.id.redPacketDeductionView:
                    if(mPrePayOrderInfo == null){
                        return;
                    }
                    UserHabitService.getInstance()
                            .trackHabit(UserHabitService.newUserHabit(getOrderHabit().toString(),
                                    "order_payment_deduction_info_click",
                                    TimeUtil.currentTime()));
                    // Opens the detail screen by order id; coming back from it triggers onResume,
                    // and so a refetch of the order.
                    RedPacketDeductionDetailActivity.startActivity(OrderPayDialogActivity.this,
                            mPrePayOrderInfo.getOrderId());
                    break;
            }
        }
    };


    /**
     * Each branch logs a usage event with the getOrderHabit payload before acting, so the event is
     * recorded even when the pay call then rejects the order.
     */
    KaDaApplication.OnClickWithAnimListener animClickListener
            = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            switch (v.getId()){
                case R.id.closeImageView:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                            getOrderHabit().toString(),
                            "order_payment_close_click",
                            TimeUtil.currentTime()));
                    finish();
                    break;

                // Logged as a pay-button click, then follows the same lock-checked wallet path as
                // the balance row.
                case R.id.confirmPayView://确定支付,直接走免费
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                            getOrderHabit().toString(),
                            "order_payment_pay_btn_click",
                            TimeUtil.currentTime()));
                    doWalletPayClick();
                    break;

                case R.id.balanceLayout://金币
                    if (mPrePayOrderInfo == null) {
                        return;
                    }
                    // Compares against needPayAmount, the clamped value last computed by
                    // updatePrePayInfoView. The payload's last field is 1 when the balance falls
                    // short.
                    long walletBalance = mPrePayOrderInfo.getWalletBalance();
                    StringBuilder stringBuilder = getOrderHabit()
                            .append(",").append(walletBalance < needPayAmount ? 1 : 0);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                            stringBuilder.toString(),
                            "order_payment_gold_click",
                            TimeUtil.currentTime()));

                    if (walletBalance < needPayAmount) {
                        // Shortfall passed to the wallet screen: 1490 due with a balance of 1000
                        // requests 490. A balance exactly equal to the amount due counts as enough
                        // and goes to payment.
                        long needRechargeNum = needPayAmount - walletBalance;
                        //金币不足-充值
                        ActivityUtil.nextWalletActivity(OrderPayDialogActivity.this,
                                needRechargeNum, 1);
                    } else {
                        //锁屏 - 支付
                        doWalletPayClick();
                    }
                    break;

                case R.id.wxPayButton:
                    // On the vivo channel, the WeChat and Alipay buttons both use method 10, with
                    // sub-type 1 for this button and 2 for Alipay. On other channels this button
                    // uses method 2 and Alipay uses method 1.
                    if(AppUtils.isVivoChannel()) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                getOrderHabit().toString(),
                                "order_payment_vivo_pay_click",
                                TimeUtil.currentTime()));
                        doPayClick(10, 1);
                    }else {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                getOrderHabit().toString(),
                                "order_payment_wechat_pay_click",
                                TimeUtil.currentTime()));
                        doPayClick(2);
                    }
                    break;

                case R.id.aliPayButton:
                    if(AppUtils.isVivoChannel()) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                getOrderHabit().toString(),
                                "order_payment_vivo_pay_click",
                                TimeUtil.currentTime()));
                        doPayClick(10, 2);
                    }else {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                getOrderHabit().toString(),
                                "order_payment_alipay_click",
                                TimeUtil.currentTime()));
                        doPayClick(1);
                    }
                    break;

                case R.id.hwPayButton:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                            getOrderHabit().toString(), "order_payment_huawei_pay_click",
                            TimeUtil.currentTime()));
                    doPayClick(6);
                    break;

                case R.id.oppoPayButton:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                            getOrderHabit().toString(), "order_payment_oppo_pay_click",
                            TimeUtil.currentTime()));
                    doPayClick(7);
                    break;

                case R.id.vivoPayButton:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                            getOrderHabit().toString(), "order_payment_vivo_pay_click",
                            TimeUtil.currentTime()));
                    doPayClick(10);
                    break;

            }
        }
    };

    /**
     * Wallet payment uses method 99. While the static flag
     * CollectionSubscribeView.isSubscribeShowLockDialog is false, a children-lock dialog must be
     * answered first: only a right answer pays, and a direct dismiss does nothing. When the flag
     * is true, payment starts at once.
     */
    private void doWalletPayClick(){
        if(!CollectionSubscribeView.isSubscribeShowLockDialog){
            ChildrenLockDialog dialog = new ChildrenLockDialog(OrderPayDialogActivity.this, true);
            dialog.setCallback(new ChildrenDialogCallback() {
                @Override
                public void onAnswerRight() {
                    doPayClick(99);
                }

                @Override
                public void onDirectDismiss() {
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The lock-dialog show event is keyed by the order id alone, unlike the
                    // comma-separated payload used elsewhere.
                    if (mPrePayOrderInfo != null) {
                        UserHabitService.getInstance().trackHabit(UserHabitService
                                .newUserHabit(mPrePayOrderInfo.getOrderId(),
                                        "order_payment_lock_view",
                                        TimeUtil.currentTime()));
                    }
                }
            });
            dialog.show();
        } else {
            doPayClick(99);
        }
    }

    /**
     * Builds the shared payload "orderId,collectId,type" in a new builder on each call, so callers
     * can append to it freely. With no order it returns an empty builder, and any fields a caller
     * appends then start with a comma.
     */
    private StringBuilder getOrderHabit(){
        StringBuilder stringBuilder = new StringBuilder();
        if (mPrePayOrderInfo == null) {
            return stringBuilder;
        }
        stringBuilder.append(mPrePayOrderInfo.getOrderId())
                .append(",").append(mPrePayOrderInfo.getCollectId())
                .append(",").append(mPrePayOrderInfo.getType());
        return stringBuilder;
    }

    /**
     * 支付
     * @param payMethod
     */
    private void doPayClick(int payMethod) {
        // Null, empty and "0" order ids stop here with an error toast. If PayManager returns no
        // controller for the method, the click silently does nothing.
        if(mPrePayOrderInfo == null
                || TextUtils.isEmpty(mPrePayOrderInfo.getOrderId())
                || ERROR_ORDER_ID.equals(mPrePayOrderInfo.getOrderId())){
            ToastUtils.showToast(R.string.order_info_error);
            return;
        }

        BasePayController basePayController = PayManager
                .getPayController(OrderPayDialogActivity.this, payMethod);
        if (basePayController != null) {
            Map<String, Object> paramsMap = BasePayController
                    .getOrderParamMap(mPrePayOrderInfo.getCollectId(),
                    mPrePayOrderInfo.getOrderId(), mPrePayOrderInfo.getType());

            basePayController.continuePay(paramsMap);
        }
    }

    /**
     * 支付
     * @param payMethod
     * @param vivoType
     */
    private void doPayClick(int payMethod, int vivoType) {
        // Works like the single-argument form, except that the sub-type is applied only when the
        // controller is a VivoPayController; any other controller ignores it.
        if(mPrePayOrderInfo == null
                || TextUtils.isEmpty(mPrePayOrderInfo.getOrderId())
                || ERROR_ORDER_ID.equals(mPrePayOrderInfo.getOrderId())){
            ToastUtils.showToast(R.string.order_info_error);
            return;
        }

        BasePayController basePayController = PayManager
                .getPayController(OrderPayDialogActivity.this, payMethod);
        if (basePayController != null) {
            if(basePayController instanceof VivoPayController){
                ((VivoPayController) basePayController).setPayType(vivoType);
            }
            Map<String, Object> paramsMap = BasePayController
                    .getOrderParamMap(mPrePayOrderInfo.getCollectId(),
                            mPrePayOrderInfo.getOrderId(), mPrePayOrderInfo.getType());

            basePayController.continuePay(paramsMap);
        }
    }

    @Override
    public void onResume() {
        // The first resume follows creation, when the data has just come from the intent, so the
        // refetch is skipped. Every later resume, such as coming back from recharge, payment or a
        // redirected page, refreshes the order.
        super.onResume();
        //第一次不需要执行prePayOrder
        if(isFirstIn){
            isFirstIn = false;
            return;
        }

        //再次调用预支付
        prePayOrder();
    }

    /**
     * 重新预支付，刷新订单信息
     */
    private void prePayOrder(){
        // The progress dialog is shown before validation, so the invalid-order branch must dismiss
        // it itself. If the user closes it, the callback reference is cleared.
        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        customDialogManager.showDialog(OrderPayDialogActivity.this, new CustomProgressDialog.Listener() {
            @Override
            public void onClosed() {
                //取消请求任务
                clearReference(mOrderApiReference);
            }
        });

        if(mPrePayOrderInfo == null
                || TextUtils.isEmpty(mPrePayOrderInfo.getOrderId())
                || ERROR_ORDER_ID.equals(mPrePayOrderInfo.getOrderId())){
            customDialogManager.dismissDialog(OrderPayDialogActivity.this);
            ToastUtils.showToast(R.string.order_info_error);
            return;
        }

        if(mOrderApiReference == null){
            mOrderApiReference = new StrongReference<>();
        }

        // The success path posts to the activity handler before touching views. The error path
        // dismisses the dialog directly and keeps the old order info.
        DefaultCallback prePayOrderCallBack = new DefaultCallback<PrePayOrderInfo>(){
            @Override
            public void onDataReceived(final PrePayOrderInfo data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        customDialogManager.dismissDialog(OrderPayDialogActivity.this);

                        // A null response, an empty id, a non-numeric id (its parse error is
                        // caught) or id 0 all leave orderIdValue at 0. That shows the
                        // content-offline toast and keeps the previous order info.
                        long orderIdValue = 0;
                        if(data != null && !TextUtils.isEmpty(data.getOrderId())){
                            try{
                                orderIdValue = Long.parseLong(data.getOrderId());
                            }catch (Throwable e){
                                LogHelper.printStackTrace(e);
                            }

                        }
                        if(orderIdValue == 0){
                            ToastUtils.showToast(R.string.content_is_offline_can_not_subscribe);
                            return;
                        }

                        //再次更新view
                        mPrePayOrderInfo = data;
                        // Only a parseable, non-zero id gets here; it re-renders the price,
                        // payload and buttons from the new data.
                        updatePrePayInfoView();
                    }
                });
            }

            @Override
            public void onException(int errorCode, String errorMsg) {
                customDialogManager.dismissDialog(OrderPayDialogActivity.this);
            }
        };
        // The callback is stored in the reference before the request is sent, and the request gets
        // the reference rather than the callback itself.
        mOrderApiReference.set(prePayOrderCallBack);
        PayAPI.prePayOrder(String.valueOf(mPrePayOrderInfo.getType()),
                String.valueOf(mPrePayOrderInfo.getCollectId()),
                mPrePayOrderInfo.getOrderId(),
                mOrderApiReference);
    }

    /**
     * Accepts null because mOrderApiReference stays null until the first refetch.
     */
    private void clearReference(StrongReference<DefaultCallback> callbackStrongReference) {
        if (callbackStrongReference != null) {
            callbackStrongReference.clear();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation mirrors the translate_in used when the dialog opens.
        overridePendingTransition(0, R.anim.translate_out);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending callback first, then closes this activity's dialogs and releases its
        // PayManager state, all before super.onDestroy.
        clearReference(mOrderApiReference);
        DialogFactory.dismissAllDialog(OrderPayDialogActivity.this);
        PayManager.destroy(OrderPayDialogActivity.this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog_order_pay;
    }
}
