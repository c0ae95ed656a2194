/*
 * Lists the member's orders of one status as a paged list. They are fetched through a member
 * orders page request whose "type" parameter is the status read from the fragment arguments.
 * appendVOs expands each order into several rows: a separator, the order header, a goods row plus
 * a divider for each item, and an order footer. The fragment registers on the event bus in
 * onCreateFragment and reloads whenever a CommentSuccessEvent arrives. onDestroyView cancels the
 * page request.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.os.Bundle;

import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.LocalDataSource;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.event.CommentSuccessEvent;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.GoodsHolder;
import com.caldevio.kada.store.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreOrderItemFragment extends DataListFragment2 {

    ApiRequests.PageRequest listRequest;

    /**
     * Status values sent as the "type" request parameter; StoreOrderListFragment passes them in
     * through the "type" argument.
     */
    public static final String STATUS_ALL = "all";
    public static final String STATUS_AWAIT_PAY = "await_pay";
    public static final String STATUS_AWAIT_SHIP = "await_ship";
    public static final String STATUS_SHIPPED = "shipped";
    public static final String STATUS_WAIT_COMMENT = "waitcomment";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_DEAD = "dead";

    private String status;
    MultiTypeAdapter presenter;

    Map<String, String> buildParams() {
        // Only the status is sent, read from the field, so it must already be set by
        // onCreateFragment when this is called.
        ApiRequests.ParamMap<String, String> paramMap = new ApiRequests.ParamMap<>();
        paramMap.put("type", status);
        return paramMap;
    }

    public StoreOrderItemFragment(){ super(3,"",null); }

    /**
     * A null bundle leaves the fragment without arguments, so onCreateFragment falls back to a
     * single space as the status.
     */
    public static StoreOrderItemFragment newInstance(Bundle bundle){
        StoreOrderItemFragment fragment = new StoreOrderItemFragment();
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        if(getArguments() != null){
            // The value may itself be null if the bundle has no "type" key.
            status = getArguments().getString("type");
        }else{
            status = " ";
        }
        initPresenter();
        listRequest = new OrderApi.MemberOrdersRequest("member-orders.html");
        listRequest.setParameters(buildParams());
        setDataModel(new LocalDataSource(listRequest,10));
        // Registers eventListener so that its onEvent method runs for CommentSuccessEvent posts.
        EventBus.with(this,eventListener).register();
    }

    void initPresenter(){
        Map typeMap = new HashMap();
        typeMap.put(TYPE_ORDER, OrderHeaderHolder.class);
        typeMap.put(TYPE_GOODS, GoodsHolder.class);
        typeMap.put(TYPE_ORDER_FOOTER, OrderFooterHolder.class);
        typeMap.put(TYPE_DIVIDER, DividerHolder.class);
        typeMap.put(TYPE_ORDER_HEADER, SeparatorViewHolder.class);
        presenter = new MultiTypeAdapter(this, typeMap);
        bindAdapter(presenter);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
    }


    /**
     * Row type ids used as keys in initPresenter; they must stay distinct, since the adapter's
     * holder map is keyed by them.
     */
    static final int TYPE_ORDER_HEADER = 5;
    static final int TYPE_ORDER = 1;
    static final int TYPE_GOODS = 2;
    static final int TYPE_ORDER_FOOTER = 3;
    static final int TYPE_DIVIDER = 4;

    @Override
    protected void appendVOs(List<BaseVO> list, List<BaseModel> datas, boolean calculate) {
        if(datas == null) return;
        List<BaseVO> vos = new ArrayList<>();
        for (int index = 0; index < datas.size(); index++) {
            BaseModel model = datas.get(index);
            // Entries that are not an OrderModel are dropped without a row.
            if(model instanceof OrderModel) {
                OrderModel orderModel = (OrderModel)model;
                vos.add(new BaseModelVO(null,TYPE_ORDER_HEADER));
                vos.add(new BaseModelVO(orderModel, TYPE_ORDER));
                // An order with two goods yields seven rows: separator, header, goods, divider,
                // goods, divider, footer. The header and footer rows share the same order model.
                for (int i = 0;i < orderModel.getGoods_list().size(); i++) {
                    BaseModel goods = (BaseModel) orderModel.getGoods_list().get(i);
                    vos.add(new BaseModelVO(goods, TYPE_GOODS));
                    vos.add(new BaseModelVO(null, TYPE_DIVIDER));
                }
                vos.add(new BaseModelVO(orderModel, TYPE_ORDER_FOOTER));
            }
        }
        list.addAll(vos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(listRequest != null){
            listRequest.cancel();
            listRequest = null;
        }
    }

    EventListener eventListener  = new EventListener() {
        // A successful comment triggers a full reload, so this status list is fetched again.
        public void onEvent(CommentSuccessEvent comment) {
            reloadData();
        }
    };
}
