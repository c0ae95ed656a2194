/*
 * Shows a list of payment methods for either a coin purchase or a VIP purchase, and drives the
 * payment flow. setParams picks the mode: a PayParams supplies the price and type, while a VipInfo
 * supplies the price and sends order creation to the VIP endpoint instead. Tapping the pay button
 * on a method row creates a server order and hands the returned string to PayManager for WeChat or
 * Alipay. Results come back either as a PayEvent through EventCenter or, for Alipay, through
 * handleMessage on the fragment's handler. On success the fragment posts a coin or VIP success
 * event on EventBus and finishes the host activity.
 */
package com.caldevio.kada.coin;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.caldevio.kada.PayManager;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.ApiService;
import com.caldevio.kada.coin.event.CoinPaySuccessEvent;
import com.caldevio.kada.coin.event.VipPaySuccessEvent;
import com.caldevio.kada.coin.model.VipInfo;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.event.PayEvent;
import com.caldevio.kada.store.model.AliPayResult;
import com.caldevio.kada.store.ui.pay.OrderInfoFragment;
import com.caldevio.kada.store.ui.pay.PayTitleFragment;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.OrderSummaryHolder;
import com.caldevio.kada.store.viewholder.PaymentItemFragment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class CoinPayFragment extends DataListFragment2 {

    /**
     * Holds the order request that is in flight, so the loading dialog's back action can cancel
     * it; it is set to null after a cancel.
     */
    ApiRequests.ApiRequest2 payTask;
    /**
     * Order amount shown in the price row and sent with coin orders; it comes from either
     * PayParams or VipInfo.
     */
    BigDecimal price;
    /**
     * Only sent with coin orders; it stays 0 when the fragment was opened with a VipInfo.
     */
    int payType;
    /**
     * These view-type numbers are used both as keys in the adapter's holder map and in each
     * BaseModelVO, so each row gets its holder class through them.
     */
    static final int PAY_TYPE_1 = 1;
    static final int PAY_TYPE_2 = 2;
    static final int PAY_TYPE_3 = 3;
    static final int PAY_TYPE_4 = 4;
    static final int PAY_TYPE_5 = 5;
    static final int PAY_TYPE_6 = 6;
    /**
     * Rebuilt on each setupPayItems call; each entry carries the numeric id sent to the server and
     * the key that is matched against "wxpay" or "alipay".
     */
    List<PayMethod> payMethods;

    MultiTypeAdapter adapter;

    /**
     * A non-null value means VIP mode; both the pay click and onPaySuccess branch on it.
     */
    VipInfo vipInfo;

    @Override
    public void setParams(Object params) {
       if(params!=null&&params instanceof PayParams){
           PayParams data=(PayParams)params;
           price=data.getPrice();
           payType=data.getType();
       }else if(params!=null&&params instanceof VipInfo){
           vipInfo=(VipInfo)params;
           price=vipInfo.getPrice();
       }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setupPayAdapter();
        setupPayItems();
        // Maps the PayEvent status onto the same three outcomes that handleMessage uses for
        // Alipay; a null status is ignored and any status not listed counts as a failure.
        EventCenter.subscribe(this, new EventListener() {
            public void onEvent(PayEvent event) {
                if (event.getStatus() != null) {
                    switch (event.getStatus()) {
                        case success:
                            onPaySuccess();
                            break;
                        case fail:
                            onPayFailure();
                            break;
                        case cancle:
                            onPayCancel();
                            break;
                        default:
                            onPayFailure();
                            break;
                    }
                }
            }
        }).register();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Android needs a public no-argument constructor so the framework can recreate the fragment.
     */
    public CoinPayFragment() {
        super(0, "", null);
    }

    void setupPayAdapter() {
        setTitle("请选择支付方式");
        // Raw map from view-type number to holder or fragment class; MultiTypeAdapter uses it to
        // build the view for each row's type.
        Map viewHolderMap = new HashMap<>();
        viewHolderMap.put(PAY_TYPE_1, OrderInfoFragment.class);
        viewHolderMap.put(PAY_TYPE_2, PayTitleFragment.class);
        viewHolderMap.put(PAY_TYPE_3, PaymentItemFragment.class);
        viewHolderMap.put(PAY_TYPE_4, DividerHolder.class);
        viewHolderMap.put(PAY_TYPE_5, DividerFragment.class);
        viewHolderMap.put(PAY_TYPE_6, OrderSummaryHolder.class);

        adapter = new MultiTypeAdapter(this, viewHolderMap);
        setAdapter(adapter);
    }

    /**
     * Rows in order: a divider, the PriceItem row, a divider, the method title, one row per
     * PayMethod, then the summary. With the two methods here that makes 7 rows.
     */
    void setupPayItems() {
        payMethods = new ArrayList<PayMethod>();
        payMethods.add(new PayMethod(1, "alipay", "手机支付宝"));
        payMethods.add(new PayMethod(2, "wxpay", "微信支付"));
        List<BaseModel> modelList = new ArrayList<BaseModel>();
        modelList.add(new BaseModelVO(null, PAY_TYPE_5));//分割
        modelList.add(new BaseModelVO(new PriceItem(price), PAY_TYPE_1));
        modelList.add(new BaseModelVO(null, PAY_TYPE_5));//分割
        modelList.add(new BaseModelVO(null, PAY_TYPE_2));//选择方式
        for (int i = 0; i < payMethods.size(); i++) {
            // Each click callback captures its own method, which decides both the id sent to the
            // server and which SDK handles the payment.
            final PayMethod payMethod = payMethods.get(i);
            modelList.add(new BaseModelVO(payMethod, PAY_TYPE_3).setCallback(new ItemClickCallback() {
                @Override
                public void onViewClick(int id) {
                    if (id == R.id.pay) {
                        // Pressing back on the loading dialog cancels the pending order request
                        // and drops the reference to it.
                        showLoadingDialog(new CustomProgressDialog.BackListener() {
                            @Override
                            public void onBackPressed() {
                                if (payTask != null) {
                                    payTask.cancel();
                                    payTask = null;
                                }
                            }
                        });
                        // VIP orders send the VIP item id and the payment method id; coin orders
                        // send the price, the payment method id and payType.
                        if(vipInfo!=null){
                            //VIP购买
                            payTask= ApiService.createVipOrder(new ApiRequests.RequestCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handlePayResult((String)data);
                                }
                                // The order response string is passed unchanged to the SDK. A null
                                // response only closes the dialog, and a key that matches neither
                                // "wxpay" nor "alipay" leads to no payment call.
                                public void handlePayResult(String data) {
                                    dismissProgressDialog();
                                    if(data!=null){
                                        if (payMethod.getKey().contains("wxpay")) {
                                            PayManager.getInstance().payWithWechat(getHostActivity(),data);
                                        }else if (payMethod.getKey().contains("alipay")) {
                                            // Alipay gets the fragment's handler, so its result
                                            // can come back through handleMessage.
                                            PayManager.getInstance().payWithAlipay(getHostActivity(),  data, getHandler());
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(int errorCode, String errorInfo) {
                                    // On failure the server's message is shown and the dialog is
                                    // closed; payTask keeps its value.
                                    ToastUtils.showToast(errorInfo);
                                    dismissProgressDialog();
                                }
                            },vipInfo.getId(),payMethod.getId());
                        }else {
                            //普通kada币支付
                            payTask = ApiService.createCoinOrder(new ApiRequests.RequestCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handlePayResult((String)data);
                                }
                                public void handlePayResult(String data) {
                                    dismissProgressDialog();
                                    if(data!=null){
                                        if (payMethod.getKey().contains("wxpay")) {
                                            PayManager.getInstance().payWithWechat(getHostActivity(), data);
                                        }else if (payMethod.getKey().contains("alipay")) {
                                            PayManager.getInstance().payWithAlipay(getHostActivity(), data, getHandler());
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(int errorCode, String errorInfo) {
                                    ToastUtils.showToast(errorInfo);
                                    dismissProgressDialog();
                                }
                            }, price, payMethod.getId(), payType);
                        }
                    }
                }
            }));
        }
        modelList.add(new BaseModelVO(null, PAY_TYPE_6));
        setDataList(modelList);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1000 is handled here; every message, including 1000, is still passed on to
        // the superclass afterwards.
        switch (msg.what) {
            case 1000: {// 支付宝支付结果

                AliPayResult payResult = new AliPayResult(msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPaySuccess();
                } else if (TextUtils.equals(resultStatus, "6001")) {//用户取消
                    onPayCancel();
                } else {
                    onPayFailure();
                }
                break;
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * Posts a VIP or coin success event depending on vipInfo, so subscribers elsewhere can react,
     * then closes the host activity.
     */
    void onPaySuccess() {
        ToastUtils.showToast("支付成功");
        if(vipInfo!=null){
            //vip支付
            EventBus.getDefault().post(new VipPaySuccessEvent());
        }else {
            //kada币支付
            EventBus.getDefault().post(new CoinPaySuccessEvent());
        }
        getHostActivity().finish();
    }

    void onPayCancel() {
        ToastUtils.showToast("用户取消");
    }

    void onPayFailure() {
        ToastUtils.showToast("支付错误");
    }


    /**
     * Model for the price row (type PAY_TYPE_1); it wraps the price so it can sit in the BaseModel
     * list.
     */
    public class PriceItem extends BaseModel {
        public PriceItem(BigDecimal price){
            this.price=price;
        }
        BigDecimal price;

        public BigDecimal getPrice() {
            return price;
        }
    }

    /**
     * Model for one payment choice: id is sent with the order, and key picks the SDK by substring
     * match.
     */
    public class PayMethod extends BaseModel {

        String key;
        int id;
        String name;

        public PayMethod(int id, String key, String name) {
            this.id = id;
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }


    /**
     * Serializable parameter that opens this fragment in coin mode; type becomes payType and price
     * becomes the order amount.
     */
    public static class PayParams implements Serializable {
        int type;
        BigDecimal price;

        public PayParams(int type,BigDecimal price){
            this.type=type;
            this.price=price;
        }

        public int getType() {
            return type;
        }

        public BigDecimal getPrice() {
            return price;
        }
    }
}
