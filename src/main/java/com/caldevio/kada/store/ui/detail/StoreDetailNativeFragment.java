/*
 * Loads a product's detail through OrderApi and shows it as a two-row list with a fixed footer
 * view below. Both rows are built from the same ProductDetail but drawn by different view holders.
 * The product id comes from the "productId" argument; without one, no adapter is made and nothing
 * loads. The first product of each successful response goes to the detail callback before the rows
 * are filled, so the host screen reacts to the same data. The list also passes drags on to a
 * parent vertical pager.
 */
package com.caldevio.kada.store.ui.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldevio.core.service.DataCallback;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.ProductDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreDetailNativeFragment extends DataListFragment2 {

    private String productId;
    private ProductDetail productDetail;
    ApiRequests.ApiRequest2 pendingRequest;
    /**
     * Set by the host before the request completes. If it is null, only the list is filled.
     */
    private DataCallback<ProductDetail> detailCallback;

    static final int VIEW_TYPE_TOP = 1;
    /**
     * Keys into the adapter's view holder map; each row's VO carries one of them.
     */
    static final int VIEW_TYPE_BOTTOM = 2;

    public void setDetailCallback(DataCallback<ProductDetail> detailCallback) {
        this.detailCallback = detailCallback;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if(getArguments() != null) {
            productId = getArguments().getString("productId");
        }
        if(!TextUtils.isEmpty(productId)) {
            initAdapter();
            reloadData();
        }
    }

    MultiTypeAdapter adapter;
    void initAdapter() {
        setContentBackgroundColor(Color.parseColor("#ffffff"));
        // Maps each view type to a view holder class. MultiTypeAdapter picks the holder from the
        // view type of each row's VO.
        Map mappings = new HashMap<>();
        mappings.put(VIEW_TYPE_TOP, StoreDetailTopViewHolder.class);
        mappings.put(VIEW_TYPE_BOTTOM, StoreDetailInfoViewHolder.class);
        adapter = new MultiTypeAdapter(this, mappings);
        bindAdapter(adapter);
    }

    @Override
    protected void onListViewBound(ListView listView) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.view_holder_store_detail_bottom,null);
        // Added as a footer, so it always sits after the two data rows.
        listView.addFooterView(view);
    }

    void populateItems() {
        List<BaseModel> items = new ArrayList<>();
        // Both rows wrap the same product object.
        items.add(new BaseModelVO(productDetail, VIEW_TYPE_TOP));
        items.add(new BaseModelVO(productDetail, VIEW_TYPE_BOTTOM));
        setData(items);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(pendingRequest != null) {
            // Cancels an in-flight detail request so its callback does not fill a list whose view
            // is gone.
            pendingRequest.cancel();
        }
    }

    @Override
    protected void reloadData() {
        if(productId != null && productId.length() > 0) {
            pendingRequest = OrderApi.getProductDetail(productId);
            pendingRequest.enqueue(new ApiRequests.RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleResult((List<ProductDetail>)data);
                }

                public void handleResult(List<ProductDetail> data) {
                    // A null or empty list leaves the screen unchanged. If the list holds several
                    // products, only element 0 is used.
                    if(data != null && data.size() > 0) {
                        if(detailCallback != null) {
                            // Called before the local copy is stored and the rows are filled.
                            detailCallback.onSuccess(data.get(0));
                        }
                        productDetail = data.get(0);
                        populateItems();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // Reports the error to the base list first, then shows the server's message as
                    // a toast.
                    onLoadError(true, errorCode, errorMessage);
                    ToastUtils.showToast(errorMessage);
                }
            });
        }
    }

    public StoreDetailNativeFragment() {
        super(0, "", null);
    }

    private ViewGroup pagerGroup;

    /**
     * The vertical pager this list is the first page of: the list hands it the drag once scrolled
     * to its end. Kept until the list view exists.
     */
    public void setViewGroup(ViewGroup group) {
        pagerGroup = group;
        setHeaderGroup(group);
    }

    @Override
    protected void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // Applied again now that the list view exists, since the earlier call in setViewGroup may
        // have come before it.
        setHeaderGroup(pagerGroup);
    }
}
