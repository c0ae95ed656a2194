/*
 * Shows a scrolling list of organizations and opens an organization's home screen when a row is
 * tapped. onCreateContent sets the title, registers a view holder class for each row type, and
 * connects a cached request loader as the data model. Loaded models come back through appendVOs,
 * which turns each organization into a separator row followed by an organization row. The click
 * listener reads those same rows, so both methods rely on the same row layout.
 */
package com.caldevio.kada.organization;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.ApiRequests.ApiRequest;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.CachedRequestLoader;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.viewholders.EmptyViewHolder;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgListFragment extends DataListFragment2 {

    MultiTypeAdapter adapter;

    /**
     * Opens this fragment inside a host activity with no arguments.
     */
    public static void launch() {
        ActivityNavigator.startFragmentInActivity(OrgListFragment.class, null, true);
    }

    public OrgListFragment() {
        super(3, "", null);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setTitleText("主播");
        // The adapter picks a holder class by the row's view type id, so every type appendVOs
        // emits must be registered here; a repeated key would replace the earlier holder.
        Map viewTypeHolderMappings = new HashMap<>();
        viewTypeHolderMappings.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
        viewTypeHolderMappings.put(VIEW_TYPE_ORG, OrgItemViewHolder.class);
        viewTypeHolderMappings.put(VIEW_TYPE_SEPARATOR, SeparatorViewHolder.class);
        adapter = new MultiTypeAdapter(this, viewTypeHolderMappings);
        setListAdapter(adapter);
        // The request and loader are built here rather than in the constructor, so they stay null
        // until content is created.
        request = new OrganizationApi.OrgListRequest("organization", "getOrgList.json", 2);
        // The anonymous subclass carries no entries, so the request is sent with an empty
        // parameter map.
        request.setParams(new HashMap<String, String>() {});
        dataLoader = new CachedRequestLoader(request, 60);
        setDataModel(dataLoader);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check keeps get(position) from throwing when the list view reports a
                // position outside the data list.
                if (position >= 0 && position < getDataSource().getDataList().size()) {
                    BaseVO vo = (BaseVO) getDataSource().getDataList().get(position);
                    // Separator rows are plain BaseVO, not BaseModelVO, so tapping one does
                    // nothing.
                    if (vo instanceof BaseModelVO) {
                        // The cast holds because appendVOs wraps only OrganizationInfo models in
                        // BaseModelVO.
                        OrganizationInfo orgInfo = (OrganizationInfo) ((BaseModelVO) vo).getModel();
                        OrgHomeActivity.start(getHostActivity(), 0, orgInfo);
                        // Records the click with the organization id as text, an event name and
                        // the current session timestamp.
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit(String.valueOf(orgInfo.getOrgId()), "click_org_in_mainlist", SessionUtils.getTimeStamp()));
                    }
                }
            }
        });
    }

    ApiRequest request;
    CachedRequestLoader dataLoader;

    /**
     * Both ids are keys in the adapter's holder map, so they must differ from each other and from
     * the empty-view type id.
     */
    static final int VIEW_TYPE_ORG = 200;
    static final int VIEW_TYPE_SEPARATOR = 201;

    /**
     * Null lists leave the output untouched, models of other types are skipped, and loadmore has
     * no effect; two organizations yield four rows.
     */
    @Override
    protected void appendVOs(List<BaseVO> baseVOList, List<BaseModel> baseModelList, boolean loadmore) {
        if (baseVOList == null || baseModelList == null) {
            return;
        }
        // each organization row is preceded by a separator row
        for (BaseModel base : baseModelList) {
            if (base instanceof OrganizationInfo) {
                baseVOList.add(new BaseVO().setViewType(VIEW_TYPE_SEPARATOR));
                baseVOList.add(new BaseModelVO(base, VIEW_TYPE_ORG));
            }
        }
    }
}
