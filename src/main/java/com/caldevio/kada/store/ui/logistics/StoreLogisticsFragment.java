/*
 * Shows the shipment tracking of one logistics id as a single list. setParams stores the id,
 * onCreateFragment sets up the title bar and row holders and then calls loadLogistics, and
 * reloadData repeats that load. A successful response is turned by showLogistics into one info
 * row, one spacer, one row per tracking entry and a footer row, and the result is passed to
 * setData. The pending request is kept in a field so that onDestroyView can cancel it. The id must
 * be set through setParams before creation, or nothing loads.
 */
package com.caldevio.kada.store.ui.logistics;

import android.os.Bundle;
import android.view.View;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.DividerHolder;
import com.caldevio.kada.store.viewholder.OrderSummaryHolder;
import com.caldevio.kada.store.model.LogisticsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreLogisticsFragment extends DataListFragment2{


    public StoreLogisticsFragment() { super(0,"",null); }

    String logisticsId;
    @Override
    public void setParams(Object bundle) {
        if(bundle != null && bundle instanceof String){
            logisticsId = (String)bundle;
        }
    }

    MultiTypeAdapter presenter;

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        initView();
        loadLogistics();
    }

    void initView(){
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("物流信息");
        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                goBack();
            }
        });

        // Maps each row type to the holder class the adapter builds for it; a type used in
        // showLogistics with no entry here would have no holder.
        Map typeMap = new HashMap();
        typeMap.put(TYPE_INFO,LogisticsInfoHolder.class);
        typeMap.put(TYPE_SPACE,DividerHolder.class);
        typeMap.put(TYPE_ITEM,LogisticsItemHolder.class);
        typeMap.put(TYPE_FOOTER, OrderSummaryHolder.class);
        presenter = new MultiTypeAdapter(this, typeMap);
        bindAdapter(presenter);
    }

    @Override
    protected void reloadData() {
        loadLogistics();
    }

    ApiRequests.ApiRequest2 request;

    void loadLogistics(){
        // With no id, or an empty one, no request is sent and neither setData nor onLoadError
        // runs, so the list stays as it was.
        if(logisticsId == null || logisticsId.length() <= 0){
            return;
        }
        request = OrderApi.getLogistics(logisticsId);
        request.execute(new ApiRequests.RequestCallback(){
            @Override
            public void onSuccess(Object data) {
                showLogistics((LogisticsModel)data);
            }

            @Override
            public void onFailure(int statusCode, String errInfo) {
                // The error goes to the list base for its error state and is also shown as a toast
                // with the server message.
                onLoadError(true,statusCode,errInfo);
                ToastUtils.showToast(errInfo);
            }

        });
    }

    void showLogistics(LogisticsModel data) {
        // A null model leaves the list untouched.
        if (data == null) {
            return;
        }
        List<BaseModel> models = new ArrayList<>();
        models.add(new BaseModelVO(data, TYPE_INFO));
        models.add(new BaseModelVO(null, TYPE_SPACE));
        // Each tracking entry keeps its position in the content list. For three entries the rows
        // are info, spacer, items 0 to 2 and footer, six in all.
        for (int i = 0; i < data.getContent().size(); i++) {
            models.add(new BaseModelVO(new LogisticsItemModel(data.getContent().get(i),i), TYPE_ITEM));
        }
        models.add(new BaseModelVO(null, TYPE_FOOTER));
        setData(models);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(request != null){
            request.cancel();
        }
    }

    static final int TYPE_INFO = 1;
    static final int TYPE_SPACE = 2;
    static final int TYPE_ITEM = 3;
    static final int TYPE_FOOTER = 4;

    /**
     * Row model for one tracking entry, pairing the entry with its position so the item holder can
     * read both through getLogistics and getIndex.
     */
    public class LogisticsItemModel extends BaseModel{
        private LogisticsModel.Logistics logistics;
        private int index;

        public LogisticsItemModel(LogisticsModel.Logistics logistics,int index) {
            this.logistics = logistics;
            this.index = index;
        }

        public LogisticsModel.Logistics getLogistics() {
            return logistics;
        }

        public void setLogistics(LogisticsModel.Logistics logistics) {
            this.logistics = logistics;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }
    }
}
