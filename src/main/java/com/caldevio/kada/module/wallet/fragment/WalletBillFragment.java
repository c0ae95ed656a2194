/*
 * Lists the user's wallet log as a pull-up paged list. onCreateView registers one row type and
 * builds an uncached data model on the wallet log request, 20 items per page, then reloads it.
 * Each loaded page passes through reassembleDisplayedDataList, which turns the bill entries into
 * rows. The request is kept in a field so onDestroy can cancel it, and each resume logs a view
 * event.
 */
package com.caldevio.kada.module.wallet.fragment;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.module.wallet.WalletAPI;
import com.caldevio.kada.module.wallet.model.WalletBillLogDTO;
import com.caldevio.kada.module.wallet.viewholder.WalletBillItemViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet's bill: top-ups and payments, newest first, paged as the list scrolls.
 */
public class WalletBillFragment extends RecyclerDataListFragment2 {
    /**
     * The only row type: reassembleDisplayedDataList tags rows with it, and the holder map binds
     * it to WalletBillItemViewHolder.
     */
    private static final int VIEW_TYPE_BILL_ITEM = 1;
    private API.PaginationUrlAPI paginationUrlAPI;

    public WalletBillFragment() {
        super(LIST_MODE_PULL_UP_TO_REFRESH);
    }

    @Override
    protected void onCreateView(Bundle bundle) {
        super.onCreateView(bundle);
        showTitle("账单");
        Map holders = new HashMap();
        holders.put(VIEW_TYPE_BILL_ITEM, WalletBillItemViewHolder.class);
        setViewHolderCreator(new BaseViewHolderCreator(WalletBillFragment.this, holders));
        showLoadingView();
        paginationUrlAPI = new WalletAPI.PaginationWalletLogListAPI("wallet", "getWalletLogList.json");
        DataListModel dataListModel = new DataListModel(paginationUrlAPI, 20);
        dataListModel.setNeedCache(false);
        reloadData(dataListModel);
    }

    /**
     * Appends to viewObjects without clearing it, and does not read the reset flag. Models of any
     * other type are dropped, and a null list leaves the rows as they were.
     */
    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> viewObjects, List<BaseModel> models, boolean reset) {
        if (viewObjects == null || models == null) {
            return;
        }
        for (BaseModel model : models) {
            if (model instanceof WalletBillLogDTO) {
                viewObjects.add(new BaseModelVO(model, VIEW_TYPE_BILL_ITEM));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only the first showing, so coming back to the screen counts
        // again.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "wallet_bill_view", TimeUtil.currentTime()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running. The null check covers a destroy that comes before
        // onCreateView set the field, and clearing the field keeps a second call from cancelling
        // again.
        if (paginationUrlAPI != null) {
            paginationUrlAPI.cancel();
            paginationUrlAPI = null;
        }
    }
}
