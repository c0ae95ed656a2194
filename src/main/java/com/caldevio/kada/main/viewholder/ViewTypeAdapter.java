package com.caldevio.kada.main.viewholder;

import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.RecyclerPagedListDataAdapter;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter that holds its own rows: the screen fills getItems() and notifies; each
 * row's view type picks its holder class from the map.
 */
public class ViewTypeAdapter extends RecyclerPagedListDataAdapter<BaseVO> {

    public ViewTypeAdapter(IComponentContainer host, Map<Integer, ?> holderTypes) {
        setViewHolderCreator(new BaseViewHolderCreator<BaseVO>(host, holderTypes));
        setListPageInfo(new ListPageInfo<BaseVO>());
    }

    public List<BaseVO> getItems() {
        return getListPageInfo().getDataList();
    }
}
