/*
 * Shows the coin bill screen: a header with the user's coin amount, followed by paged bill
 * records. loadData first fetches the coin amount. On success it updates the user's stored count,
 * creates the paged bill API and a DataListModel, and posts reloadData to the handler. The base
 * list fragment then calls reassembleDisplayedDataList to turn each result into a view-typed item.
 * A failure goes to handleErrorOccurred, and handleRetry reruns the whole chain. onDestroyView
 * clears the callback holder and cancels the bill API.
 */
package com.caldevio.kada.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.views.list.SpacesItemDecoration;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CoinAPI;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.viewholder.BillHeadViewHolder;
import com.caldevio.kada.coin.viewholder.BillListViewHolder;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  BillFragment extends  RecyclerDataListFragment2 {

    /**
     * These view types map to holder classes in initView; the header type is added only on a
     * reload.
     */
    static final int VIEW_TYPE_ITEM_HEAD = 1;
    static final int VIEW_TYPE_ITEM_LIST = 2;

    CoinAmountInfo coinAmountInfo;

    public BillFragment() {
        super(2, "", null);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        initView();
        // The loading state is shown before the first request starts.
        showLoadingView();
        loadData();
        SpacesItemDecoration decoration = new SpacesItemDecoration(LocalDisplay.dp2px(5));
        this.getmListView().addItemDecoration(decoration);
    }

    private void initView(){
        Activity activity = this.getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null)
                    view.setBackgroundDrawable(null);
            }

        }

        useTitleBar("KaDa币记录");

        Map viewholderTypes = new HashMap<>();
        viewholderTypes.put(VIEW_TYPE_ITEM_HEAD, BillHeadViewHolder.class);
        viewholderTypes.put(VIEW_TYPE_ITEM_LIST, BillListViewHolder.class);
        // The creator picks BillHeadViewHolder or BillListViewHolder from each item's view type.
        viewHolderCreator = new BaseViewHolderCreator<>(this, viewholderTypes);
        this.setViewHolderCreator(viewHolderCreator);
    }


    /**
     * Created once and reused across retries; each loadData sets a new callback into it before the
     * same holder is passed to getCoinAmount.
     */
    private StrongReference<DefaultCallback> coinStrongReference;
    private API.PaginationUrlAPI billListAPI;
    DataListModel dataListModel;
    BaseViewHolderCreator viewHolderCreator;
    void loadData(){
        if (coinStrongReference == null)
            coinStrongReference = new StrongReference<>();
        DefaultCallback<CoinAmountInfo> callback = new DefaultCallback<CoinAmountInfo>() {
            @Override
            public void onDataReceived(CoinAmountInfo data) {
                coinAmountInfo = data;
                // The fetched amount is saved for the header and also pushed into the user's
                // stored coin count.
                UserService.getInstance().updateUserCoinCount(coinAmountInfo);
                billListAPI = new CoinAPI.PaginationBillListAPI("coin","showCoinLog.json");
                dataListModel = new DataListModel(billListAPI, 20);
                // reloadData runs from the handler's queue rather than directly inside the
                // callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadData(dataListModel);
                    }
                });
            }

            @Override
            public void onException(int errorCode, String errorMsg) {
                super.onException(errorCode, errorMsg);
                // If the amount request fails, no bill list is requested and the base class shows
                // the error.
                handleErrorOccurred(true, errorCode, errorMsg);
            }
        };
        coinStrongReference.set(callback);

        CoinAPI.getCoinAmount(coinStrongReference);

    }


    @Override
    protected void handleRetry() {
        showLoadingView();
        loadData();
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayedDataList, List<BaseModel> resultList, boolean isReload) {
        // The header is added only on a reload with amount data, so later pages do not repeat it.
        // Example: a reload with 3 records yields 4 items (the header, then 3 rows); a later page
        // of 3 yields 3 rows.
        if(isReload && coinAmountInfo != null) {
            displayedDataList.add(new BaseModelVO(coinAmountInfo , VIEW_TYPE_ITEM_HEAD));
        }
        // A null or empty result returns after the possible header, so an empty reload still shows
        // the coin amount.
        if(resultList == null || resultList.size() == 0) {
            return;
        }
        for (int i = 0; i < resultList.size(); i++) {
            BaseModelVO vo = new BaseModelVO();
            vo.setViewType(VIEW_TYPE_ITEM_LIST);
            vo.setModel(resultList.get(i));
            displayedDataList.add(vo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the callback holder and cancels the bill API; the next loadData rebuilds both.
        if (coinStrongReference != null) {
            coinStrongReference.clear();
            coinStrongReference = null;
        }
        if (billListAPI != null) {
            billListAPI.cancel();
            billListAPI = null;
        }
    }
}
