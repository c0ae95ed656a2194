/*
 * Shows the list of organizations in rows of three, under a fixed Chinese title. onCreateView
 * clears the window background, registers the empty, organization row and separator view holders,
 * and starts a paginated organization request through reloadData. Each page that arrives goes to
 * reassembleDisplayedDataList, which numbers every item with a running position and packs
 * OrganizationInfo items into row entries. A view event is logged each time the fragment becomes
 * visible.
 */
package com.caldevio.kada.organization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.CompatEmptyViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookIPListFragment extends RecyclerDataListFragment2 {
    final static int View_Type_BOOKIPList = 200;
    final static int View_Type_Sep = 201;
    BaseViewHolderCreator viewHolderCreator;
    API.PaginationUrlAPI mUrlAPI;
    /**
     * Running index given to each loaded item across pages; it is reset to 0 when isLoadPrevious
     * is true.
     */
    int position = 0;
    DataListModel dataListModel;
    public BookIPListFragment() {
        super(3, "", null);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    view.setBackgroundDrawable(null);
                }
            }
        }
        useTitleBar("形象");
        Map<Integer, Class<? extends BaseViewHolder>> viewHolderClasses = new HashMap<>();
        viewHolderClasses.put(ViewTypes.View_Type_CompatEmpty.getId(), CompatEmptyViewHolder.class);
        // Organization rows use view type 200, and 201 maps to the separator holder.
        viewHolderClasses.put(View_Type_BOOKIPList, BookIPListViewHolder.class);
        viewHolderClasses.put(View_Type_Sep, SeparatorViewHolder.class);
        viewHolderCreator = new BaseViewHolderCreator(this, viewHolderClasses);
        setViewHolderCreator(viewHolderCreator);
        mUrlAPI = new OrganizationAPI.OrgInfoPaginationListAPI("organization", "getOrgList.json", 1);
        mUrlAPI.setExternalQueryArgs(new HashMap<String, String>() {
        });
        dataListModel = new DataListModel(mUrlAPI, 60);
        reloadData(dataListModel);
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayDataList, List<BaseModel> newDataList, boolean isLoadPrevious) {
        // If either list is null, nothing is added and position is left unchanged.
        if (displayDataList == null || newDataList == null) return;
        if (isLoadPrevious) {
            position = 0;
        }
        // first fill up the last incomplete row of three, then group the rest by three
        int from = 0;
        int len = newDataList.size();
        // Only a last entry that is a row with fewer than three items gets topped up. Every item
        // read, organization or not, takes the next position, so indices also count skipped
        // models. Example: with rows of 3 and 2, position 5 and a new page of five organizations,
        // the first fills the second row with index 5, from becomes 1, and the other four take
        // indices 6 to 9 in the grouping below.
        if (displayDataList.size() > 0) {
            BaseVO o = displayDataList.get(displayDataList.size() - 1);
            if (o instanceof BaseModelListVO) {
                BaseModelListVO modelListVO = (BaseModelListVO)o;
                if (modelListVO.getItemList().size() < 3) {
                    for (int i = 0; i < len;i++) {
                        BaseModel baseModel = newDataList.get(i);
                        from = i + 1;
                        baseModel.setIndex(position);
                        position++;
                        if (baseModel instanceof OrganizationInfo) {
                            modelListVO.getItemList().add(baseModel);
                        }
                        if (modelListVO.getItemList().size() >= 3) {
                            from = i + 1;
                            break;
                        }
                    }
                }
            }
        }
        List<BaseVO> newList = new ArrayList<>();
        List<BaseModel> dataModelList = new ArrayList<>();
        // Each time three organizations gather, a row entry is made and the buffer is cleared; a
        // last row takes any leftover one or two.
        for (int i = from; i < len; i++) {
            BaseModel baseModel = newDataList.get(i);
            baseModel.setIndex(position);
            position++;
            if (baseModel instanceof OrganizationInfo) {
                dataModelList.add(baseModel);
                if (dataModelList.size() >= 3) {
                    BaseModelListVO m = new BaseModelListVO(View_Type_BOOKIPList);
                    m.setItemList(dataModelList);
                    dataModelList.clear();
                    newList.add(m);
                }
            }
        }
        if (dataModelList.size() != 0) {
            BaseModelListVO m = new BaseModelListVO(View_Type_BOOKIPList);
            m.setItemList(dataModelList);
            dataModelList.clear();
            newList.add(m);
        }
        displayDataList.addAll(newList);
    }

    @Override
    public void onVisibleChangedToUser(boolean isVisibleToUser, boolean viewLoadingCompleted) {
        super.onVisibleChangedToUser(isVisibleToUser, viewLoadingCompleted);
        // Logged with an empty tag on every change to visible.
        if (isVisibleToUser) {
            String tag = "";
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(tag,
                    "book_organization_list_view", TimeUtil.currentTime()));
        }
    }

}
