/*
 * Shows a paged list of a user's used or expired red packets, chosen by an integer type argument.
 * onEnter stores the type. onCreateView registers the item view holder, styles the list and starts
 * loading. reassembleDisplayedDataList turns each RedPacketItemDTO into a display item. The same
 * type selects the request parameter, the empty text, the item status and the tracked page-view
 * event. onDestroy cancels the request.
 */
package com.caldevio.kada.module.wallet.fragment;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.module.wallet.WalletAPI;
import com.caldevio.kada.module.wallet.WalletDataConvertUtils;
import com.caldevio.kada.module.wallet.model.RedPacketItemDTO;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;
import com.caldevio.kada.module.wallet.viewholder.RedPackageHistoryItemViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPackageHistoryFragment extends RecyclerDataListFragment2 {
    /**
     * View type key that links BaseModelVO items to RedPackageHistoryItemViewHolder in the creator
     * map.
     */
    private static final int VIEW_TYPE_RED_PACKAGE_HISTORY_ITEM = 1;
    private API.PaginationUrlAPI paginationUrlAPI;
    /**
     * 0 selects the used list; any other value selects the expired list.
     */
    private int mType;

    public RedPackageHistoryFragment() {
        super(2);
    }

    @Override
    public void onEnter(Object args) {
        super.onEnter(args);
        // Any argument that is not an Integer is ignored, so mType stays at its default of 0 and
        // the used list is shown.
        if (args instanceof Integer) {
            mType = (int) args;
        }
    }

    @Override
    protected void onCreateView(Bundle bundle) {
        super.onCreateView(bundle);

        Map<Integer, Class> registerClassList = new HashMap<>();
        registerClassList.put(VIEW_TYPE_RED_PACKAGE_HISTORY_ITEM, RedPackageHistoryItemViewHolder.class);
        setViewHolderCreator(new BaseViewHolderCreator(RedPackageHistoryFragment.this, registerClassList));
        setBackgroundColor(KaDaApplication.getInstance().getResources().getColor(R.color.white));
        footerView.setTextColor(KaDaApplication.getInstance().getResources().getColor(R.color.color_6c6c6c));

        // Loading starts in onCreateView, so mType must already be set by onEnter for the expired
        // list to be requested.
        loadData();
    }

    private void loadData() {
        super.doInitData();
        // The type goes into the request itself, so the server decides which packets come back.
        paginationUrlAPI = new WalletAPI.PaginationRedPackageHistoryListAPI("wallet", "getHistoryRedPacketsList.json", mType);
        DataListModel dataListModel = new DataListModel(paginationUrlAPI, 50);
        // Caching is turned off for this list.
        dataListModel.setNeedCache(false);
        reloadData(dataListModel);
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> viewObjects, List<BaseModel> models, boolean fromCache) {
        // The base class fills viewObjects first, and this method then appends red packet items to
        // it.
        super.reassembleDisplayedDataList(viewObjects, models, fromCache);
        if (viewObjects == null) {
            return;
        }
        // With no models there is nothing to convert. The empty-state text is posted to the
        // handler only when fromCache is true. Type 0 shows the used text; any other type shows
        // the expired text.
        if (models == null || models.size() == 0) {
            if (fromCache) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.showRedPackageHistoryEmpty(mType == 0 ? "暂无已使用的红包哦" : "暂无已过期的红包哦");
                    }
                });
            }
            return;
        }
        // Models that are not RedPacketItemDTO are skipped. Each converted item gets USED when
        // mType is 0 and EXPIRED otherwise.
        for (int i = 0; i < models.size(); i++) {
            BaseModel model = models.get(i);
            if (model instanceof RedPacketItemDTO) {
                RedPacketItemVO redPacketItemVO = WalletDataConvertUtils.toRedPacketItemVO((RedPacketItemDTO) model, mType == 0 ? RedPacketItemVO.RedPackageStatus.USED : RedPacketItemVO.RedPackageStatus.EXPIRED);
                BaseModelVO vo = new BaseModelVO(redPacketItemVO, VIEW_TYPE_RED_PACKAGE_HISTORY_ITEM);
                viewObjects.add(vo);
            }
        }
    }

    @Override
    public void onVisibleChangedToUser(boolean becameVisibleToUser, boolean invokedByParent) {
        super.onVisibleChangedToUser(becameVisibleToUser, invokedByParent);
        // A page-view event is tracked only when the fragment becomes visible, not when it is
        // hidden.
        if (becameVisibleToUser) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", mType == 0 ? "used_packet_view" : "expired_packet_view", TimeUtil.currentTime()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending page request. Nulling the field makes a repeat call a no-op.
        if (paginationUrlAPI != null) {
            paginationUrlAPI.cancel();
            paginationUrlAPI = null;
        }
    }

}
