/*
 * Shows the outcome of a payment and, on failure, lets the user pay again. setParams unpacks the
 * PayResult into orderId and paymentList; doInitView sets the title, builds the adapter, lays out
 * rows with showResult and subscribes to PayEvent. A success page shows one row with a check-order
 * button and, after 5000 ms, moves on its own to the order-state page. A failure page lists the
 * methods again, and each retry creates a payment on the server and launches WeChat or Alipay.
 * Each new success or failure starts a fresh StoreResultActivity and finishes this one; a cancel
 * only shows a toast.
 */
package com.caldevio.kada.store.ui.result;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.PayManager;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.medal.MedalManager2;
import com.caldevio.kada.store.event.PayEvent;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.OrderSummaryHolder;
import com.caldevio.kada.store.viewholder.PaymentItemFragment;
import com.caldevio.kada.store.model.AliPayResult;
import com.caldevio.kada.store.model.PayResult;
import com.caldevio.kada.store.model.Payment;
import com.caldevio.kada.store.model.PaymentModel;
import com.caldevio.kada.store.ui.pay.PayTitleFragment;
import com.caldevio.kada.store.ui.state.StoreStateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//支付结果页面
public class StoreResultFragment extends DataListFragment2 {

    /**
     * Row types are numbered 1 to 6. initAdapter registers types 3 to 6 as TYPE_PAY_TITLE + 1 to +
     * 4; for example TYPE_PAY_TITLE + 4 is 2 + 4 = 6, the same value as TYPE_DIVIDER.
     */
    static final int TYPE_ORDER = 1;
    static final int TYPE_PAY_TITLE = TYPE_ORDER + 1;
    static final int TYPE_PAYMENT = TYPE_PAY_TITLE + 1;
    static final int TYPE_TIP = TYPE_PAYMENT + 1;
    static final int TYPE_CHECK_ORDER = TYPE_TIP + 1;
    static final int TYPE_DIVIDER = TYPE_CHECK_ORDER + 1;

    MultiTypeAdapter typeAdapter;
    /**
     * Holds the latest createPayment request so the loading dialog's back action can cancel it.
     */
    ApiRequests.ApiRequest2 payRequest;


    /**
     * Copied from the PayResult. It stays null when no PayResult was given, and then onBackClick
     * skips the order-state page.
     */
    String orderId;
    PayResult payResult;
    /**
     * When null, the failure page shows no payment rows at all; the same list is also handed on to
     * the next failure page.
     */
    List<Payment> paymentList;



    public StoreResultFragment(){
        super(0,"",null);
    }

    @Override
    public void setParams(Object params) {
        super.setParams(params);
        if (params != null && params instanceof PayResult) {
            payResult = (PayResult) params;
            orderId=payResult.getOrderId();
            paymentList=payResult.getPaymentList();

        }
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        super.doInitView(savedInstanceState);
        setTitleText("支付结果");
        getTitleBar().setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Tracks the tap only on a failure page, then runs the shared back handling.
                if(payResult != null&&!payResult.isPaySuccess()){
                    //失败页面点击返回按钮
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_returnbutton_inpaydonepage", SessionUtils.getSessionId()));
                }
                onBackClick();
            }
        });

        initAdapter();
        showResult();
        // A null status is ignored; any unlisted status counts as a failure.
        EventBus.subscribe(this, new EventListener() {
            public void onEvent(PayEvent event) {
                if (event.getStatus() != null) {
                    switch (event.getStatus()) {
                        case success:
                            onPaySuccess();
                            break;
                        case cancle:
                            onPayCancel();
                            break;
                        case fail:
                            onPayFail();
                            break;
                        default:
                            onPayFail();
                            break;
                    }
                }
            }
        }).register();
        // On a success page, the fragment's handler opens the order-state page and finishes the
        // host activity after 5000 ms, with no user action.
        if(payResult != null&&payResult.isPaySuccess()){
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentNavigator.startFragment(StoreStateFragment.class, orderId, true);
                    getHostActivity().finish();
                }
            }, 5000);
        }

    }

    @Override
    protected void onBackClick(){
         // Opens the order-state page for this order before the base class's back handling runs.
         if(orderId != null){
            FragmentNavigator.startFragment(StoreStateFragment.class, orderId, true);
        }

        super.onBackClick();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Without a PayResult nothing is tracked.
        if(payResult != null){
            if(payResult.isPaySuccess()){
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_paydone_page", SessionUtils.getSessionId()));
            }else {
                //失败页面
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_payfail_page", SessionUtils.getSessionId()));
            }
        }
    }


    /**
     * Type 1 draws the success row and 2 the failure title; 3 to 6 draw the pay title, payment
     * item, order summary and divider.
     */
    void initAdapter(){
        Map<Integer, Class> typeClassMap = new HashMap<>();
        typeClassMap.put(TYPE_ORDER, ResultPaymentFragment.class);
        typeClassMap.put(TYPE_PAY_TITLE,ResultTitleFragment.class);
        typeClassMap.put(TYPE_PAY_TITLE+1,PayTitleFragment.class);
        typeClassMap.put(TYPE_PAY_TITLE+2,PaymentItemFragment.class);
        typeClassMap.put(TYPE_PAY_TITLE+3,OrderSummaryHolder.class);
        typeClassMap.put(TYPE_PAY_TITLE+4,DividerFragment.class);

        typeAdapter = new MultiTypeAdapter(this, typeClassMap);
        bindAdapter(typeAdapter);

    }
    /**
     * On success the list is a single TYPE_ORDER row. On failure it is title, divider, then, if
     * paymentList is non-null, pay title, one row per method and an order summary. Two methods
     * give 6 rows, an empty list gives 4, a null list 2. Without a PayResult, setData is never
     * called.
     */
    void showResult(){
        if(payResult != null) {
            List<BaseModel> modelList = new ArrayList<>();
            if(payResult.isPaySuccess()){
                // Check-order tracks the tap, opens the order-state page and finishes the host
                // activity.
                modelList.add(new BaseModelVO(null,TYPE_ORDER).setCallback(new ItemClickCallback() {
                    @Override
                    public void onItemClick(int viewId) {
                        if(viewId==R.id.check){
                            //查看订单
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_checkordersbutton_inpaydonepage", SessionUtils.getSessionId()));
                            FragmentNavigator.startFragment(StoreStateFragment.class, orderId, true);
                            getHostActivity().finish();
                        }
                    }
                }));
            } else {
                modelList.add(new BaseModelVO(null,TYPE_PAY_TITLE));
                modelList.add(new BaseModelVO(null, TYPE_PAY_TITLE + 4));

                if(paymentList!=null)
                {
                    modelList.add(new BaseModelVO(null,TYPE_PAY_TITLE+1));

                    for(int i = 0; i< paymentList.size(); i++){
                        final Payment payment= paymentList.get(i);
                        // Each row captures its own Payment, so the retry uses that method's
                        // pay_id with the same orderId.
                        modelList.add(new BaseModelVO(payment,TYPE_PAY_TITLE+2).setCallback(new ItemClickCallback() {
                            @Override
                            public void onItemClick(int viewId) {
                                if (viewId == R.id.pay) {
                                    showLoadingDialog(new CustomProgressDialog.BackListener() {
                                        @Override
                                        public void onBackPressed() {
                                            if(payRequest!=null) {
                                                payRequest.cancel();
                                            }
                                        }
                                    });
                                    payRequest = OrderApi.createPayment(orderId, payment.getPay_id());
                                    payRequest.enqueue(new ApiRequests.RequestCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            onPaymentCreated((PaymentModel)o);
                                        }

                                        public void onPaymentCreated(PaymentModel result) {
                                            if(result!=null){
                                                // pay_id is checked for null before it is matched
                                                // against "wxpay" or "alipay"; a pay_id matching
                                                // neither launches nothing. The dialog closes only
                                                // after the launch call returns.
                                                if(result.getPay_id()!=null&&result.getPay_id().contains("wxpay")){
                                                    //支付失败页面_微信支付按钮
                                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_wechatpay_button_incashpayfailpage", SessionUtils.getSessionId()));

                                                    PayManager.getInstance().payWithWechat(getHostActivity(), result.getPay_wap());
                                                } else if(result.getPay_id()!=null&&result.getPay_id().contains("alipay")){

                                                    //支付失败页面_支付宝支付按钮
                                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_alipay_button_incashpayfailpage", SessionUtils.getSessionId()));
                                                    // Alipay reports back to handleMessage through the
                                                    // fragment's handler.
                                                    PayManager.getInstance().payWithAlipay(getHostActivity(),result.getPay_wap(),getHandler());
                                                }
                                            }
                                            dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String msg) {
                                            // A failed creation shows the server message and
                                            // closes the dialog, leaving the failure page in
                                            // place.
                                            ToastUtils.show(msg);
                                            dismissLoadingDialog();
                                        }
                                    });
                                }
                            }
                        }));
                    }
                    modelList.add(new BaseModelVO(null,TYPE_PAY_TITLE+3));
                }

            }
            setData(modelList);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Same rule as the pay page for message 1000: "9000" is success, "6001" is cancel, and
        // anything else, including null, is failure. Every message still reaches super.
        switch (msg.what) {
            // 支付宝支付结果
            case 1000:
                AliPayResult payResult = new AliPayResult(msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPaySuccess();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    onPayCancel();
                } else {
                    onPayFail();
                }
                break;
        }
        return super.handleMessage(msg);
    }


    /**
     * Replaces this page with a success result page, which moves to the order-state page after
     * 5000 ms. After finishing the host activity, it calls MedalManager2.award with "fbg".
     */
    void onPaySuccess(){
        StoreResultActivity.start(new PayResult(true,orderId));
        ToastUtils.show("支付成功");
        getHostActivity().finish();
        MedalManager2.award("fbg");
    }

    /**
     * Keeps the failure page open and only shows a toast.
     */
    void onPayCancel(){
        ToastUtils.show("用户取消");
    }

    /**
     * Opens a new failure page with the same orderId and paymentList, so the methods are offered
     * again, then finishes this one.
     */
    void onPayFail(){
        StoreResultActivity.start(new PayResult(false,orderId,paymentList));
        ToastUtils.show("支付错误");
        getHostActivity().finish();
    }
}
