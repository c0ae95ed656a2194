/*
 * Builds the order confirmation screen from a CartCheckModel given through setParams, then fetches
 * shipping options and the order total and shows them as a typed list above a bottom bar with the
 * price and a submit button. Loading is a chain: refreshData calls loadShippingList, whose success
 * calls loadTotalPrice with the first shipping id, whose success calls renderList. An
 * AddressChangedEvent restarts that chain for the new district. The callbacks share cartCheck,
 * consignee, remark and request, and request holds only the latest call so it can be cancelled on
 * back press or when the view is destroyed. Submitting sends the goods, the first shipping option,
 * the address and the remark, then opens the payment screen.
 */
package com.caldevio.kada.store.ui.submit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventSubscriber;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.event.AddressChangedEvent;
import com.caldevio.kada.store.event.RemarkChangedEvent;
import com.caldevio.kada.store.util.AppConfig;
import com.caldevio.kada.store.util.PriceFormatter;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.FooterHolder;
import com.caldevio.kada.store.viewholder.GoodsHolder;
import com.caldevio.kada.store.viewholder.HeaderHolder;
import com.caldevio.kada.store.viewholder.OrderSummaryHolder;
import com.caldevio.kada.store.viewholder.SpacerHolder;
import com.caldevio.kada.store.model.AddressModel;
import com.caldevio.kada.store.model.CartCheckModel;
import com.caldevio.kada.store.model.CommitAddress;
import com.caldevio.kada.store.model.NewSubmitGoods;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.model.ShippingModel;
import com.caldevio.kada.store.model.TotalPriceModel;
import com.caldevio.kada.store.ui.pay.StorePayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单提交
 */
public class StoreSubmitFragment extends DataListFragment2 {
    /**
     * View-type ids set on each BaseModelVO row in renderList and used as keys of the holder-class
     * map built in initTitleBar.
     */
    static final int TYPE_ADDRESS = 1;
    static final int TYPE_HEADER = 2; // 列表表头
    static final int TYPE_GOODS = 3; // 商品
    static final int TYPE_SHIPPING = 4;
    static final int TYPE_DIVIDER = 5; // 分割线
    static final int TYPE_PRICE = 6; // 价格
    static final int TYPE_FOOTER = 7; // 表尾
    static final int TYPE_SPACER =8; // 间隔

    View submitBottomBar;
    /**
     * Each loader and the submit overwrite this field, so a cancel reaches only the call started
     * most recently.
     */
    ApiRequests.ApiRequest request;
    private TextView priceText ;
    private TextView commitText;
    MultiTypeAdapter adapter;
    /**
     * Taken from cartCheck in setParams and replaced on each AddressChangedEvent; while it is null
     * no shipping or price is loaded and submit is refused.
     */
    AddressModel consignee; // 收货地址
    CartCheckModel cartCheck; // 订单信息
    /**
     * Set by RemarkChangedEvent; it stays null until then and is turned into "" at submit time.
     */
    String remark;

    public StoreSubmitFragment(){
        super(0, "", null);
    }

    @Override
    public void setParams(Object param) {
        // A param that is not a CartCheckModel leaves cartCheck and consignee as they were.
        super.setParams(param);
        if (param != null && param instanceof CartCheckModel) {
            cartCheck = (CartCheckModel)param;
            consignee = cartCheck.getConsignee();
        }
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // initTitleBar must run before refreshData because renderList and updatePrice use the
        // bottom bar, priceText and the adapter that it creates.
        initTitleBar();
        refreshData();

        // A new address shows a loading dialog with no back handler and restarts the shipping,
        // price and render chain for that address's district; a new remark is only stored for the
        // next submit.
        EventCenter.with(this, new EventSubscriber() {
            @SuppressWarnings("unused")
            public void onEvent(AddressChangedEvent event) {
                consignee = event.getAddress();
                showLoadingDialog((CustomProgressDialog.BackListener) null);
                loadShippingList(consignee.getDistrict());
            }

            @SuppressWarnings("unused")
            public void onEvent(RemarkChangedEvent event) {
                remark = event.getRemark();
            }

        }).register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page-display event, tagged with the session id, each time the fragment
        // resumes.
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_submitorders_page", SessionUtils.getSessionId()));
    }

    //页面初始化
    void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("订单提交");
        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                goBack();
            }
        });

        // The bar is pinned to the bottom of the root container and stays hidden until renderList
        // first runs, so no price or button shows before data is ready.
        submitBottomBar = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_submit_bottombar, null);
        submitBottomBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        getRootContainer().addView(submitBottomBar, lp);
        priceText = (TextView)submitBottomBar.findViewById(R.id.price);
        commitText = (TextView)submitBottomBar.findViewById(R.id.commit);
        commitText.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_submitorders_button", SessionUtils.getSessionId()));
                // Both checks run before the loading dialog appears, so a missing address or an
                // empty goods list returns with no dialog to dismiss.
                if (consignee == null){
                    Toast.makeText(getHostActivity(), "收货地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cartCheck.getGoods_list() == null || cartCheck.getGoods_list().size() <= 0) return;
                List<NewSubmitGoods> grs = new ArrayList<>();
                // Pressing back during the submit cancels the request held in the field.
                showLoadingDialog(new CustomProgressDialog.BackListener() {
                    @Override
                    public void onBackPressed() {
                        if (request != null) request.cancel();
                    }
                });
                boolean hasSpecailGoods = false;
                for (int i=0; i<cartCheck.getGoods_list().size(); i++) {
                    grs.add(new NewSubmitGoods(cartCheck.getGoods_list().get(i).getGoods_id(),cartCheck.getGoods_list().get(i).getRec_id()));
                    // One goods line whose rec id equals AppConfig.specialRecId is enough to mark
                    // the order as special.
                    if (TextUtils.equals(cartCheck.getGoods_list().get(i).getRec_id(), String.valueOf(AppConfig.specialRecId))) {
                        hasSpecailGoods = true;
                    }
                }
                if (remark == null) remark = "";
                String submitRemark = remark;
                // For a special order the configured suffix is appended in triple braces; remark
                // "abc" with suffix "x" is sent as "abc{{{x}}}" while the remark field itself
                // stays "abc".
                if (hasSpecailGoods) {
                    submitRemark += ("{{{" + AppConfig.getInstance().getRemarkSuffix() + "}}}");
                }
                //提交订单
                request = OrderApi.submitOrder(cartCheck.getShipping_list().get(0).getShipping_id(), grs, CommitAddress.toNewAddressModel(consignee), submitRemark);
                request.execute(new ApiRequests.RequestCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object obj) {
                        handleResult((OrderModel) obj);
                    }

                    public void handleResult(OrderModel orderModel) {
                        hideLoadingDialog();
                        if (orderModel != null){
                            StorePayActivity.start(orderModel);
                            // The host is finished 250 ms after the payment screen is started, and
                            // only if it is still an Activity.
                            getContentView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getHostActivity()!= null && getHostActivity() instanceof Activity) {
                                        getHostActivity().finish();
                                    }
                                }
                            }, 250);
                        }else {
                            Toast.makeText(getHostActivity(), "请求结果为空,请重新尝试", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // A failure is reported through onLoadError and a toast with the server
                        // message before the dialog is hidden.
                        StoreSubmitFragment.this.onLoadError(true, errorCode, msg);
                        Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
                        hideLoadingDialog();
                    }
                });

            }
        });

        // Raw map from view-type id to holder class, handed to MultiTypeAdapter; its keys are the
        // TYPE_ constants used in renderList.
        Map maps = new HashMap<>();
        maps.put(TYPE_ADDRESS, AddressHolder.class);
        maps.put(TYPE_HEADER, HeaderHolder.class);
        maps.put(TYPE_GOODS, GoodsHolder.class);
        maps.put(TYPE_SHIPPING, OrderSummaryHolder.class);
        maps.put(TYPE_DIVIDER, DividerHolder.class);
        maps.put(TYPE_PRICE, FooterHolder.class);
        maps.put(TYPE_FOOTER, SpacerHolder.class);
        maps.put(TYPE_SPACER, DividerFragment.class);
        adapter = new MultiTypeAdapter(this,maps);

        bindAdapter(adapter);

    }

    @Override
    protected void reloadData() {
        refreshData();
    }

    /**
     * With an address, rendering waits until shipping and price have loaded; without one, the list
     * is drawn at once from cartCheck alone.
     */
    protected void refreshData() {
        if (consignee != null) {
            loadShippingList(consignee.getDistrict());
            return;
        }
        renderList();
    }

    //列表数据设置
    void renderList() {
        if (cartCheck != null) {
            // Row order is spacer, address, spacer, header, then each goods item followed by a
            // divider, then price, footer and a final spacer; two goods give 4 + 4 + 3 = 11 rows.
            List<BaseModel> data = new ArrayList<>();
            data.add(new BaseModelVO(null, TYPE_SPACER));
            data.add(new BaseModelVO(consignee, TYPE_ADDRESS));
            data.add(new BaseModelVO(null, TYPE_SPACER));
            data.add(new BaseModelVO(null, TYPE_HEADER));
            for (int i=0; i<cartCheck.getGoods_list().size(); i++) {
                data.add(new BaseModelVO(cartCheck.getGoods_list().get(i), TYPE_GOODS));
                data.add(new BaseModelVO(null, TYPE_DIVIDER));
            }
            data.add(new BaseModelVO(cartCheck, TYPE_PRICE));
            data.add(new BaseModelVO(null, TYPE_FOOTER));
            data.add(new BaseModelVO(null, TYPE_SPACER));
            setData(data);
        }
        updatePrice();
        // The first render shows the bar and gives the content a bottom margin equal to the bar
        // height so the last rows are not covered; later renders skip this because the bar is no
        // longer GONE.
        if (submitBottomBar != null && submitBottomBar.getVisibility() == View.GONE) {
            setContentBottomMargin(KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.store_bottom_container_height));
            submitBottomBar.setVisibility(View.VISIBLE);
        }
        hideLoadingDialog();
    }

    //设置总价格
    void updatePrice() {
        // Prefers the server total stored by loadTotalPrice and falls back to the market price of
        // the cart total; with neither, the text is left as it was.
        if (cartCheck != null && cartCheck.getTotalPriceModel() != null) {
            String price = cartCheck.getTotalPriceModel().getTotal_amount();
            priceText.setText("\u00a5" + PriceFormatter.format(price));
        } else if (cartCheck != null && cartCheck.getTotal() != null) {
            String price = cartCheck.getTotal().getMarket_price();
            priceText.setText("\u00a5" + PriceFormatter.format(price));
        }
    }

    //加载运送列表
    void loadShippingList(final int district) {
        request = OrderApi.getShippingList(district);
        request.execute(new ApiRequests.RequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object obj) {
                handleResult((List<ShippingModel>) obj);
            }

            public void handleResult(List<ShippingModel> data) {
                // A null or empty shipping list ends the chain with only the dialog hidden, so
                // nothing is re-rendered and shipping_list keeps its earlier value.
                if (data != null && data.size() > 0) {
                    cartCheck.setShipping_list(data);
                    loadTotalPrice(district, data.get(0).getShipping_id());
                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                StoreSubmitFragment.this.onLoadError(true, errorCode, msg);
                Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
                hideLoadingDialog();
            }
        });
    }

    //加载金额
    void loadTotalPrice(final int district, final int shipping) {
        // Returns without sending a request when there is no cart or goods list.
        if (cartCheck == null || cartCheck.getGoods_list() == null) return;
        List<NewSubmitGoods> grs = new ArrayList<>();
        for (int i=0; i<cartCheck.getGoods_list().size(); i++) {
            grs.add(new NewSubmitGoods(cartCheck.getGoods_list().get(i).getGoods_id(),cartCheck.getGoods_list().get(i).getRec_id()));
        }
        request = OrderApi.getTotalPrice(district, shipping, grs);
        request.execute(new ApiRequests.RequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object obj) {
                handleResult((TotalPriceModel) obj);
            }

            public void handleResult(TotalPriceModel priceModel) {
                if (priceModel != null) {
                    // Stored on cartCheck so that updatePrice reads it when renderList redraws
                    // every row.
                    cartCheck.setTotalPriceModel(priceModel);
                    renderList();
                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtils.showToast(msg);
                StoreSubmitFragment.this.onLoadError(true, errorCode, msg);
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the latest request when the view goes away.
        if (request != null) request.cancel();
    }
}
