/*
 * Shows the detail screen of one store order, identified by an id passed to setParams. Each resume
 * runs reloadData, which fetches the order detail, and bindOrder turns the first returned order
 * into a flat list of typed rows for a MultiTypeAdapter. The status row is chosen from
 * order_status, pay_status and ship_status; for a shipped order, a one-time logistics request
 * stores its result and calls bindOrder again. The orderStatus label set by bindOrder is shared
 * with onResume and the row callbacks for analytics, and it decides whether the bottom pay bar
 * shows. setupBottomBar, called from initView, must run before any bind because bindOrder uses
 * bottomBar, priceView and the adapter.
 */
package com.caldevio.kada.store.ui.state;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.core.ApiPaths;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests.ApiRequest2;
import com.caldevio.kada.api.ApiRequests.RequestCallback;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.DividerFragment;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.FooterHolder;
import com.caldevio.kada.store.viewholder.GoodsHolder;
import com.caldevio.kada.store.viewholder.HeaderHolder;
import com.caldevio.kada.store.viewholder.OrderSummaryHolder;
import com.caldevio.kada.store.model.LogisticsModel;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.kada.store.ui.dialog.ContactDialog;
import com.caldevio.kada.store.ui.logistics.StoreLogisticsFragment;
import com.caldevio.kada.store.ui.pay.StorePayActivity;
import com.caldevio.kada.store.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreStateFragment extends DataListFragment2 {
    /**
     * Row view-type ids. Each is a key in the adapter mapping built in setupBottomBar and the type
     * given to a BaseModelVO row in bindOrder. The values 1 to 14 are distinct, so each type
     * resolves to exactly one holder class.
     */
    static final int buttonsType = 12;
    static final int addressType = 13;
    static final int spacerType = 14;
    static final int waitPayType = 1;
    static final int waitShippingType = 2;
    static final int shippedType = 3;
    static final int closedType = 4;
    static final int commentType = 5;

    static final int headerType = 6;
    static final int goodsType = 7;
    static final int summaryType = 8;
    static final int dividerType = 9;
    static final int totalType = 10;
    static final int orderInfoType = 11;

    private TextView priceView;
    private TextView commitView;
    private View bottomBar;

    private String orderId;

    /**
     * Status label last computed by bindOrder: "wait_pay", "wait_shipping", "shipped", "comment",
     * "finish" or "dead". It is null until the first bind. bindOrder compares it with the new
     * status before overwriting it, so a page-display event fires only when the label changes.
     */
    String orderStatus;
    /**
     * Holds the latest order detail request, replaced on every reloadData; onDestroyView cancels
     * only this one.
     */
    ApiRequest2 pendingRequest;

    boolean logisticsRequested;
    ApiRequest2 logisticsRequest;

    private OrderModel order;
    /**
     * Stays null until a logistics request succeeds, so the first shipped row is built with null
     * logistics.
     */
    private LogisticsModel logistics;

    MultiTypeAdapter adapter;

    public StoreStateFragment() {
        super(0, "", null);
    }

    @Override
    public void setParams(Object p) {
        // Only a String parameter sets orderId; any other type keeps the previous value. If no id
        // is ever set, reloadData does nothing.
        super.setParams(p);
        if (p != null && p instanceof String) {
            orderId = (String) p;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Building the bar and adapter here means they exist before onResume starts the first load
        // that bindOrder depends on.
        setupBottomBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes status changes made elsewhere show up, for example after
        // returning from the pay screen opened by the commit button.
        reloadData();
        // On the first resume orderStatus is still null, so nothing is tracked here; bindOrder
        // sends the event once the status is first set. On later resumes the event for the last
        // known status fires here, and the reload does not resend it because the label is
        // unchanged. The "comment" label has no branch, so it tracks nothing here.
        if (orderStatus != null) {
            if (TextUtils.equals(orderStatus, "wait_pay")) {
                //代付款界面展示
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_watingforpay_page",SessionUtils.getSession()));
            } else if (TextUtils.equals(orderStatus, "shipped")) {
                //已发货界面
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("","display_shippedpage",SessionUtils.getSession()));
            } else if (TextUtils.equals(orderStatus, "wait_shipping")) {
                //未发货界面展示
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("","diplay_unshippedpage",SessionUtils.getSession()));
            } else if (TextUtils.equals(orderStatus, "dead") || TextUtils.equals(orderStatus, "finish")) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("","displaycloseorderspanel",SessionUtils.getSession()));
            }
        }
    }

    void setupBottomBar() {
        setTitleText("订单详情");
        // The bar is inflated with no parent, so the layout params below are set explicitly to pin
        // it to the bottom of the container at full width.
        bottomBar = LayoutInflater.from(getActivityContext()).inflate(R.layout.fragment_state_bottombar, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        getContainerView().addView(bottomBar, lp);
        priceView = (TextView) bottomBar.findViewById(R.id.price);
        commitView = (TextView) bottomBar.findViewById(R.id.commit);
        commitView.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("button2", "click_paybutton2_inwatingpage",SessionUtils.getSession()));
                // Before the first successful load, order is null and a click only records the
                // event.
                if (order != null) {
                    StorePayActivity.start(order);
                }
            }
        });
        // The bar stays hidden until bindOrder finds the status is wait_pay.
        bottomBar.setVisibility(View.GONE);
        // Maps each view type to the holder class the adapter creates for it.
        Map mapping = new HashMap<>();
        mapping.put(waitPayType, WaitPayHolder.class);
        mapping.put(waitShippingType, WaitShippingHolder.class);
        mapping.put(shippedType, ShippedHolder.class);
        mapping.put(closedType, ClosedHolder.class);
        mapping.put(commentType, CommentHolder.class);

        mapping.put(headerType, HeaderHolder.class);
        mapping.put(goodsType, GoodsHolder.class);
        mapping.put(summaryType, OrderSummaryHolder.class);
        mapping.put(dividerType, DividerHolder.class);
        mapping.put(totalType, FooterHolder.class);
        mapping.put(orderInfoType, OrderInfoHolder.class);
        mapping.put(buttonsType, ButtonsHolder.class);
        mapping.put(addressType, AddressHolder.class);
        mapping.put(spacerType, DividerFragment.class);

        adapter = new MultiTypeAdapter(this, mapping);
        bindAdapter(adapter);
    }

    @Override
    protected void reloadData() {
        // A null or empty id skips the request entirely; no error state or toast is shown.
        if (orderId != null && orderId.length() > 0) {
            pendingRequest = OrderApi.getOrderDetail(orderId);
            pendingRequest.execute(new RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast to a list of orders and only the first element is bound.
                    // A null or empty list leaves the current rows unchanged.
                    onOrderListLoaded((List<OrderModel>) result);
                }

                public void onOrderListLoaded(List<OrderModel> list) {
                    if (list != null && list.size() > 0) {
                        bindOrder(list.get(0));
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    // A failure puts the fragment into its error state and also shows the server
                    // message as a toast.
                    onLoadError(true, code, errorMsg);
                    ToastUtils.showToast(errorMsg);
                }
            });
        }
    }

    /**
     * Rebuilds the whole row list on every call. The order is: spacer, zero or one status row,
     * spacer, address, spacer, goods header, a goods row and divider per item, total, spacer,
     * order info, divider, buttons. Example: a wait_pay order with 2 goods gives 1+1+2+2+4+1+4 =
     * 15 rows. A null order is ignored and keeps the previous state.
     */
    void bindOrder(final OrderModel order) {
        if (order != null) {
            this.order = order;
            List<BaseModel> list = new ArrayList<BaseModel>();

            list.add(new BaseModelVO(null, spacerType));

            // The closed-order event is sent only if the previous label was not "dead", so
            // rebinding an already closed order does not repeat it.
            if ("dead".equals(this.order.getOrderInfo().getOrder_status())) {
                if (!TextUtils.equals(orderStatus, "dead")) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("","displaycloseorderspanel",SessionUtils.getSession()));
                }
                //已关闭
                StoryOrderListInfo.StoryOrderItemInfo item = new StoryOrderListInfo.StoryOrderItemInfo();
                item.setStatus(2);
                list.add(new BaseModelVO(item, closedType));
                orderStatus = "dead";
            } else if ("finish".equals(this.order.getOrderInfo().getOrder_status())) {
                if (!TextUtils.equals(orderStatus, "finish")) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("","displaycloseorderspanel",SessionUtils.getSession()));
                }
                // Only the exact string "false" counts as not yet commented; any other value,
                // including null, shows the closed row and labels the order "finish".
                if ("false".equals(this.order.getHascomment())) {
                    //未评价
                    list.add(new BaseModelVO(this.order, commentType));
                    orderStatus = "comment";
                } else {
                    StoryOrderListInfo.StoryOrderItemInfo item = new StoryOrderListInfo.StoryOrderItemInfo();
                    item.setStatus(2);
                    list.add(new BaseModelVO(item, closedType));
                    orderStatus = "finish";
                }
            } else if ("active".equals(this.order.getOrderInfo().getOrder_status())) {
                // pay_status is parsed as an int, so any value of 1 or more counts as paid; for
                // example "2" takes this branch. A null or non-numeric value makes parseInt throw
                // NumberFormatException.
                if (Integer.parseInt(this.order.getOrder_info().getPay_status()) >= 1) {
                    // Among paid orders, only ship_status "1" or "0" adds a status row; any other
                    // value adds none and leaves orderStatus as it was.
                    if ("1".equals(this.order.getOrderInfo().getShip_status())) {
                        if (!TextUtils.equals(orderStatus, "shipped")) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("","display_shippedpage",SessionUtils.getSession()));
                        }
                        orderStatus = "shipped";
                        //已发货
                        BaseModelVO shippedItem = new BaseModelVO(logistics, shippedType);
                        shippedItem.setCallback(new ItemClickCallback() {
                            @Override
                            public void onAction(int actionId) {
                                if (actionId == R.id.confirm) {
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("","click_confirmbutton_inshippedpage",SessionUtils.getSession()));
                                    if (StoreStateFragment.this.order != null) {
                                        // Receipt is confirmed only after the user accepts this
                                        // dialog; cancelling just dismisses it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
                                        builder.setMessage("确认收货吗？");
                                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The loading dialog is hidden on both success and
                                                // failure of the confirm call.
                                                StoreStateFragment.this.showLoadingDialog((CustomProgressDialog.CancelListener) null);
                                                OrderApi.confirmReceipt(StoreStateFragment.this.order.getOrder_id()).execute(new RequestCallback() {
                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        hideLoadingDialog();
                                                        // After a successful confirm, the detail is fetched
                                                        // again so the rows and label reflect the server's
                                                        // new status.
                                                        reloadData();
                                                        ToastUtils.showToast("确认收货成功");
                                                    }

                                                    @Override
                                                    public void onFailure(int code, String errorMsg) {
                                                        hideLoadingDialog();
                                                        ToastUtils.showToast(errorMsg);
                                                    }
                                                });
                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog dlg = builder.create();
                                        dlg.show();
                                    }
                                } else if (actionId == R.id.logistics) {
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("","click_expressdetail_inshippedpage",SessionUtils.getSession()));
                                    if (StoreStateFragment.this.order != null) {
                                        // The logistics screen receives the order id from the
                                        // model as its parameter.
                                        FragmentNavigator.navigate(StoreLogisticsFragment.class, StoreStateFragment.this.order.getOrder_id());
                                    }
                                }
                            }
                        });
                        list.add(shippedItem);
                        // Logistics are fetched at most once per fragment instance, because the
                        // success path calls bindOrder again; without this flag every rebind of a
                        // shipped order would start another logistics request and loop. The flag
                        // is reset only when the view is destroyed, so later reloads reuse the
                        // stored logistics.
                        if (!logisticsRequested) {
                            logisticsRequested = true;
                            // This request uses the orderId field from setParams, not the id
                            // inside the loaded model.
                            logisticsRequest = OrderApi.getLogistics(orderId);
                            logisticsRequest.execute(new RequestCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    onLogisticsLoaded((LogisticsModel) result);
                                }

                                public void onLogisticsLoaded(LogisticsModel logistics) {
                                    // A null result leaves the row without logistics, and because
                                    // the flag stays set it is not retried.
                                    if (logistics != null) {
                                        StoreStateFragment.this.logistics = logistics;
                                        // This rebind reuses the stored order; the flag set above
                                        // stops it from starting another logistics request.
                                        bindOrder(StoreStateFragment.this.order);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String errorMsg) {
                                    // After a failure the flag stays true, so logistics are not
                                    // fetched again until the view is destroyed.
                                    onLoadError(true, code, errorMsg);
                                }
                            });
                        }
                    } else if ("0".equals(this.order.getOrderInfo().getShip_status())) {
                        //未发货
                        list.add(new BaseModelVO(null, waitShippingType));
                        if (!TextUtils.equals(orderStatus, "wait_shipping")) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("","diplay_unshippedpage",SessionUtils.getSession()));
                        }
                        orderStatus = "wait_shipping";
                    }
                } else if ("0".equals(this.order.getOrderInfo().getPay_status())) {
                    //未付款
                    list.add(new BaseModelVO(this.order, waitPayType));
                    if (!TextUtils.equals(orderStatus, "wait_pay")) {
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "display_watingforpay_page",SessionUtils.getSession()));
                    }
                    orderStatus = "wait_pay";
                }
            }

            // Everything from here is added for every status, including when no status row was
            // chosen.
            list.add(new BaseModelVO(null, spacerType));
            list.add(new BaseModelVO(this.order.getAddress(), addressType));

            list.add(new BaseModelVO(null, spacerType));
            //商品列表
            list.add(new BaseModelVO(null, headerType));
            // Each goods item is followed by a divider, so the last item also has one before the
            // total row.
            for (int i=0; i<this.order.getGoods_list().size(); i++) {
                list.add(new BaseModelVO((BaseModel) this.order.getGoods_list().get(i), goodsType));
                list.add(new BaseModelVO(null, dividerType));
            }
            list.add(new BaseModelVO(this.order, totalType));

            list.add(new BaseModelVO(null, spacerType));
            list.add(new BaseModelVO(this.order, orderInfoType));
            list.add(new BaseModelVO(null, dividerType));
            BaseModelVO buttonsItem = new BaseModelVO(null, buttonsType);
            // The callback reads orderStatus when clicked, so it reflects the latest bind rather
            // than the bind that created this row.
            buttonsItem.setCallback(new ItemClickCallback() {
                @Override
                public void onAction(int actionId) {
                    if (actionId == R.id.contact) {
                        // A contact click records an event only in the wait_pay and shipped
                        // states; the dialog opens in every state.
                        if (TextUtils.equals(orderStatus, "wait_pay")) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("","click_contact_button_inwatingpage",SessionUtils.getSession()));
                        } else if (TextUtils.equals(orderStatus, "shipped")) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("","click_contact_button_inshippedpage",SessionUtils.getSession()));
                        }
                        ContactDialog contactDialog = new ContactDialog(getActivityContext());
                        contactDialog.show();
                    } else if (actionId == R.id.feedback) {
                        WebViewActivity.startActivity(getActivityContext(), ApiPaths.FEEDBACK_URL);
                    }
                }
            });
            list.add(buttonsItem);

            // In wait_pay the list gets a bottom margin equal to the bar height so its last rows
            // are not hidden behind the bar. The bar shows total_fee formatted with a yuan sign.
            // Every other status removes the margin and hides the bar.
            if ("wait_pay".equals(orderStatus)) {
                setBottomMargin(KaDaApplication.getInstance().getResources().getDimensionPixelOffset(
                        R.dimen.store_bottom_container_height));
                bottomBar.setVisibility(View.VISIBLE);
                priceView.setText("¥" + PriceFormatter.format(this.order.getTotal_fee()));
            } else {
                setBottomMargin(0);
                bottomBar.setVisibility(View.GONE);
            }
            // Replaces all existing rows with the newly built list.
            setDataList(list);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the most recent order detail and logistics requests when the view goes away.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (logisticsRequest != null) {
            logisticsRequest.cancel();
            logisticsRequest = null;
        }
        // Clearing the flag lets a recreated view fetch logistics again on its first shipped bind.
        logisticsRequested = false;
    }
}
