/*
 * Shows the payment methods for one order and starts the chosen payment. setParams stores the
 * OrderModel; doInitView then builds the title bar and row-type adapter, fetches the method list
 * and subscribes to PayEvent. showPayments turns the list into rows. Each row's pay button asks
 * the server to create a payment and hands the returned pay_wap data to WeChat or Alipay through
 * PayManager. Alipay results come back as handler messages to handleMessage; those, and non-null
 * PayEvent statuses, end in onPaySuccess, onPayFail or onPayCancel. The payRequest field is
 * shared: it holds whichever request is current, so the loading dialog's back action and
 * onDestroyView can cancel it.
 */
package com.caldevio.kada.store.ui.pay;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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
import com.caldevio.kada.store.event.PayEvent;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.PaymentItemFragment;
import com.caldevio.kada.store.model.AliPayResult;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.model.PayResult;
import com.caldevio.kada.store.model.Payment;
import com.caldevio.kada.store.model.PaymentModel;
import com.caldevio.kada.store.ui.result.StoreResultActivity;
import com.caldevio.kada.store.ui.state.StoreStateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//支付方式页面
public class StorePayFragment extends DataListFragment2 {
    /**
     * Row view types are numbered 1 to 6 in sequence. They are the keys for typeClassMap in
     * initViews.
     */
    static final int TYPE_ORDER = 1;
    static final int TYPE_PAY_TITLE = TYPE_ORDER + 1;
    static final int TYPE_PAYMENT = TYPE_PAY_TITLE + 1;
    static final int TYPE_TIP = TYPE_PAYMENT + 1;
    static final int TYPE_CHECK_ORDER = TYPE_TIP + 1;
    static final int TYPE_DIVIDER = TYPE_CHECK_ORDER + 1;

    MultiTypeAdapter typeAdapter;
    /**
     * Holds the payment-list request at first; each createPayment request then replaces it, so
     * only the latest one can be cancelled.
     */
    ApiRequests.ApiRequest2 payRequest;

    /**
     * Set only by setParams; while it is null, showPayments builds no rows and onBackClick skips
     * the order-state page.
     */
    OrderModel orderModel;
    /**
     * Stored even when empty, so that onPayFail can hand the same methods to the result page for
     * another try.
     */
    List<Payment> paymentList;


    public StorePayFragment(){
        super(0,"",null);
    }

    @Override
    public void setParams(Object params) {
        super.setParams(params);
        if (params != null && params instanceof OrderModel) {
            orderModel=(OrderModel) params;
            
        }
    }

    @Override
    protected void doInitView(Bundle savedInstanceState) {
        super.doInitView(savedInstanceState);
        // initViews runs before loadPayments, so the row types are registered by the time the
        // asynchronous list arrives and setData is called.
        initViews();
        loadPayments();

        // Statuses from PayEvent go to the same handlers as the Alipay handler messages; a null
        // status is ignored and any unlisted status counts as a failure.
        EventBus.subscribe(this, new EventListener() {
            public void onEvent(PayEvent event) {
                if (event.getStatus() != null) {
                    switch (event.getStatus()) {
                        case success:
                            onPaySuccess();
                            break;
                        case fail:
                            onPayFail();
                            break;
                        case cancle:
                            onPayCancel();
                            break;
                        default:
                            onPayFail();
                            break;
                    }
                }
            }
        }).register();
    }

    @Override
    public void onResume() {
        super.onResume();
        //支付方式页面
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_cashpaypage", SessionUtils.getSessionId()));
    }

    @Override
    //点击标题栏的返回按钮
    protected void onBackClick() {
        // Opens the order-state page for this order before handing over to the base class's back
        // handling; without an order, only the base handling runs.
        if(orderModel!=null){
            FragmentNavigator.startFragment(StoreStateFragment.class, orderModel.getOrder_id(), true);

        }
        super.onBackClick();

    }

    /**
     * Shows the title bar, routes its left button to onBackClick, and registers one row class per
     * TYPE_ constant; TYPE_TIP is drawn by DividerHolder.
     */
    void initViews(){
        this.titleBar.setVisibility(View.VISIBLE);
        this.titleBar.setTitle("请选择支付方式");
        this.titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onBackClick();// 点击标题栏的返回按钮
            }
        });

        Map<Integer, Class> typeClassMap = new HashMap<Integer, Class>();
        typeClassMap.put(TYPE_ORDER, OrderInfoFragment.class);
        typeClassMap.put(TYPE_PAY_TITLE,PayTitleFragment.class);
        typeClassMap.put(TYPE_PAYMENT, PaymentItemFragment.class);
        typeClassMap.put(TYPE_TIP, DividerHolder.class);
        typeClassMap.put(TYPE_CHECK_ORDER, CheckOrderFragment.class);
        typeClassMap.put(TYPE_DIVIDER, DividerFragment.class);
        typeAdapter = new MultiTypeAdapter(this, typeClassMap);
        bindAdapter(typeAdapter);
    }

    /**
     * A failure reports through onLoadError with the error code and message and also toasts the
     * message; onRetry calls this method again.
     */
    void loadPayments(){
        payRequest = OrderApi.getPaymentList();
        payRequest.enqueue(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onPaymentsLoaded((List<Payment>)o);
            }

            public void onPaymentsLoaded(List<Payment> result) {
                showPayments(result);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                onLoadError(true, errorCode, msg);
                Toast.makeText(getHostActivity(),msg,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onRetry(){
        loadPayments();;
    }

    /**
     * Rows appear only when there is at least one method and an order. The layout is divider,
     * order info, divider, pay title, one row per method, tip, then check-order, so two methods
     * give 8 rows. With a null or empty list, or no order, setData is never called.
     */
    void showPayments(List<Payment> result) {
        paymentList=result;
        if(result != null && result.size() > 0 && orderModel != null) {
            List<BaseModel> modelList = new ArrayList<>();
            modelList.add(new BaseModelVO(null, TYPE_DIVIDER));
            modelList.add(new BaseModelVO(orderModel, TYPE_ORDER));

            modelList.add(new BaseModelVO(null, TYPE_DIVIDER));
            modelList.add(new BaseModelVO(null, TYPE_PAY_TITLE));

            for(int i =0;i<result.size();i++){
                final Payment payment=result.get(i);
                // Each row captures its own Payment, so its pay button creates a payment for that
                // method's pay_id against the current order.
                modelList.add(new BaseModelVO(payment, TYPE_PAYMENT).setCallback(new ItemClickCallback() {
                    @Override
                    public void onItemClick(int viewId) {
                        if (viewId == R.id.pay) {
                            // Back on the loading dialog cancels payRequest, which by then points
                            // at the createPayment request assigned just below.
                            showLoadingDialog(new CustomProgressDialog.BackListener() {
                                @Override
                                public void onBackPressed() {
                                    if(payRequest!=null) {
                                        payRequest.cancel();
                                    }
                                }
                            });
                            payRequest =OrderApi.createPayment(orderModel.getOrder_id(),payment.getPay_id());
                            payRequest.enqueue(new ApiRequests.RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    onPaymentCreated((PaymentModel)o);
                                }

                                public void onPaymentCreated(PaymentModel result) {
                                    // The dialog closes before the payment app is launched; a
                                    // pay_id containing neither "wxpay" nor "alipay" closes the
                                    // dialog and starts nothing.
                                    dismissLoadingDialog();
                                    if(result!=null){
                                        if(result.getPay_id().contains("wxpay")){
                                            //微信支付按钮
                                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_wechatpay_button_incashpaypage", SessionUtils.getSessionId()));
                                            PayManager.getInstance().payWithWechat(getHostActivity(), result.getPay_wap());
                                        } else if(result.getPay_id().contains("alipay")){
                                            //支付宝按钮
                                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_alipay_button_incashpaypage", SessionUtils.getSessionId()));
                                            // The fragment's handler receives the Alipay outcome,
                                            // which handleMessage reads.
                                            PayManager.getInstance().payWithAlipay(getHostActivity(),result.getPay_wap(),getHandler());
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // Shows the server message and closes the dialog; the page
                                    // stays open so another method can be chosen.
                                    Toast.makeText(getHostActivity(),msg,Toast.LENGTH_SHORT).show();
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    }
                }));

            }

            modelList.add(new BaseModelVO(null, TYPE_TIP));

            // Check-order opens the order-state page for this order but, unlike the success path,
            // leaves the host activity running.
            modelList.add(new BaseModelVO(null,TYPE_CHECK_ORDER).setCallback(new ItemClickCallback() {
                @Override
                public void onItemClick(int viewId) {
                    if(viewId==R.id.check){
                        //查看订单
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_checkordersbutton_incashpaypage", SessionUtils.getSessionId()));
                        FragmentNavigator.startFragment(StoreStateFragment.class, orderModel.getOrder_id(), true);

                    }
                }
            }));


            setData(modelList);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1000 carries the Alipay result, as the code's comment marks it. Status "9000" is
        // success, "6001" is handled as a cancel, and any other status, including null, is a
        // failure. Every message, 1000 included, still goes to super.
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
     * Opens a success result page for the order, then finishes the host activity.
     */
    void onPaySuccess(){
        StoreResultActivity.start(new PayResult(true,orderModel.getOrder_id()));
        ToastUtils.show("支付成功");
        getHostActivity().finish();
    }

    /**
     * A cancel only shows a toast and keeps the pay page open for another try.
     */
    void onPayCancel(){
        ToastUtils.show("用户取消");
    }

    /**
     * Passes paymentList to the failure result page so it can list the methods again, then
     * finishes the host activity.
     */
    void onPayFail(){
        StoreResultActivity.start(new PayResult(false,orderModel.getOrder_id(),paymentList));
        ToastUtils.show("支付错误");
        getHostActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels whichever request payRequest holds at this point, either the list fetch or a
        // payment creation.
        if(payRequest!=null){
            payRequest.cancel();
        }
    }
}
