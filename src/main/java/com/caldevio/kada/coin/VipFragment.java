/*
 * Loads the VIP plan list and shows it as a header, one selectable row per plan, and a commit
 * footer. Tapping a row stores its index in selectedIndex and rebuilds the whole list, so only the
 * plan at that index is marked selected. The commit button opens CoinPayFragment with the selected
 * VipInfo as its params, which puts that screen into VIP mode. Pull-to-refresh resets the load
 * state and requests the list again.
 */
package com.caldevio.kada.coin;

import android.os.Bundle;

import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.ApiService;
import com.caldevio.kada.coin.model.VipInfo;
import com.caldevio.kada.coin.viewholder.VipCommitViewHolder;
import com.caldevio.kada.coin.viewholder.VipHeaderViewHolder;
import com.caldevio.kada.coin.viewholder.VipItemViewHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipFragment extends RecyclerDataListFragment2 {

    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_ITEM = 1;
    static final int VIEW_TYPE_FOOTER = 3;
    /**
     * An index into vipList, not an adapter position. It is not reset on refresh, so after a
     * reload the same index is selected again.
     */
    private int selectedIndex = 0;
    /**
     * The last non-null list returned by the server; itemSelectListener searches it by id.
     */
    private List<VipInfo> vipList;
    MultiTypeAdapter adapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        initAdapter();
        requestVipList();
    }

    private void initAdapter(){
        setRefreshEnabled(true);

        Map viewHolderMap = new HashMap<>();
        viewHolderMap.put(VIEW_TYPE_HEADER, VipHeaderViewHolder.class);
        viewHolderMap.put(VIEW_TYPE_ITEM, VipItemViewHolder.class);
        viewHolderMap.put(VIEW_TYPE_FOOTER, VipCommitViewHolder.class);
        adapter = new MultiTypeAdapter(this,viewHolderMap);
        setAdapter(adapter);
    }

    @Override
    protected void onRefresh() {
        resetLoadState();
        requestVipList();
    }

    void requestVipList(){
        ApiService.getVipList(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                handleVipList((List<VipInfo>) data);
            }
            public void handleVipList(List<VipInfo> vipInfoList){
                // A null response leaves the list on screen as it was.
                if(vipInfoList!=null){
                    vipList=vipInfoList;
                    showVipList(vipInfoList);
                }
            }
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                onLoadError(true,errorCode,errorInfo);
            }
        });
    }
    void showVipList(final List<VipInfo> vipInfoList){
        List<BaseModel> baseModels =new ArrayList<BaseModel>();
        baseModels.add(new BaseModelVO(null,VIEW_TYPE_HEADER));
        if(vipInfoList!=null){
            for (int i=0;i<vipInfoList.size();i++){
                BaseModelVO baseModelVO=new BaseModelVO(vipInfoList.get(i),VIEW_TYPE_ITEM);
                // Selection is stored on the VipInfo objects themselves, so each rebuild rewrites
                // every flag from selectedIndex.
                if(i!=selectedIndex){
                    vipInfoList.get(i).setSelected(false);
                }else {
                    vipInfoList.get(i).setSelected(true);
                }
                baseModels.add(baseModelVO);
                baseModelVO.setCallback(itemSelectListener);
            }
        }
        BaseModelVO footerModel = new BaseModelVO(null,VIEW_TYPE_FOOTER);
        footerModel.setCallback(new ItemClickCallback() {
            @Override
            public void onViewClick(int id) {
                if(id==R.id.commit){
                    // The bounds check covers a selectedIndex left over from a longer list after a
                    // refresh returned fewer plans.
                    if(vipInfoList!=null&&selectedIndex<vipInfoList.size()) {
                        FragmentNavigator.startFragment(CoinPayFragment.class, (Serializable) vipInfoList.get(selectedIndex), true);
                    }
                }
            }
        });
        baseModels.add(footerModel);
        setDataList(baseModels);
    }
    ItemClickCallback itemSelectListener=new ItemClickCallback() {
        @Override
        public void onItemClick(Object item) {
            // Matches by id rather than by reference. For example, with ids 5, 7 and 9, tapping
            // the plan with id 7 sets selectedIndex to 1; an id that is not found leaves the
            // selection unchanged.
            if(item!=null&&item instanceof VipInfo){
                VipInfo selectedItem=(VipInfo)item;
                for (int i=0;i<vipList.size();i++){
                    if(selectedItem.getId()==vipList.get(i).getId()){
                        selectedIndex=i;
                        break;
                    }
                }
                showVipList(vipList);
            }
        }
    };
}
