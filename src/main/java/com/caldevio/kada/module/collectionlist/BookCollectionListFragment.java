/*
 * Lists book collections for the list type, category, special or sort flags and age that
 * CollectionListFragment holds. Every row uses the single local view type 100, shown by
 * BookCollectionPayListViewHolder. onCreateView registers that holder and starts the first load.
 * Picking an age tab stores the tab's text as ageType and reloads, and loadData chooses the
 * pagination API from listType before handing it to performRefresh. reassembleDisplayedDataList
 * then turns the returned models into rows.
 */
package com.caldevio.kada.module.collectionlist;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.BookCollectionPayListViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.HashMap;
import java.util.List;

/**
 * Book collections of a category, a special or a sort order, filtered by the age tab; a row opens
 * its collection.
 */
public class BookCollectionListFragment extends CollectionListFragment {

    /**
     * The only view type this list emits; it must match the key registered in onCreateView.
     */
    private static final int VIEW_TYPE_COLLECTION_ITEM = 100;

    private API.PaginationUrlAPI listAPI;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // A raw map from view type to holder class, handed to BaseViewHolderCreator to build rows.
        HashMap typeToVHMap = new HashMap();
        typeToVHMap.put(VIEW_TYPE_COLLECTION_ITEM, BookCollectionPayListViewHolder.class);
        setViewHolderCreator(new BaseViewHolderCreator<BaseVO>(this, typeToVHMap));
        loadData();
    }

    /**
     * The same age tabs as the story lists; picking one reloads the list for that age.
     */
    @Override
    protected void initTabs(TabLayout tabLayout) {
        if (getContext() == null) {
            return;
        }
        // List type 5 gets no age filter and its tab bar is hidden.
        if (listType == 5) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < StoryCollectionListFragment.sTitle.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.view_tab_age);
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tabText = (TextView) customView.findViewById(R.id.tab_text);
                // The tab keeps its TextView as its tag, so the select and unselect callbacks can
                // toggle that view's selected look.
                tab.setTag(tabText);
                tabText.setText(StoryCollectionListFragment.sTitle[i]);
                // Only the look of the first tab is set here; the listener is attached after the
                // tabs are added, so the initial selection triggers no load. The first load comes
                // from onCreateView.
                tabText.setSelected(i == 0);
                tabLayout.addTab(tab);
            }
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() instanceof TextView) {
                    TextView tabText = (TextView) tab.getTag();
                    tabText.setSelected(true);
                    // The age sent to the server is the tab's visible title from
                    // StoryCollectionListFragment.sTitle.
                    ageType = tabText.getText().toString();
                    loadData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getTag() instanceof View) {
                    ((View) tab.getTag()).setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void loadData() {
        // Each list type passes a different mix of categoryId, extFlag and sortFlag, all with
        // ageType. Any type other than 1 to 4, such as 5, leaves listAPI unchanged and starts no
        // load.
        switch (listType) {
            case 1:
                listAPI = new BookAPI.PaginationCategoryCollectionListAPI("book2", "getCollectList.json", categoryId, ageType);
                break;
            case 2:
                listAPI = new BookAPI.PaginationSpecialCollectionListAPI("book2", "getCollectList.json", extFlag, ageType);
                break;
            case 3:
                listAPI = new BookAPI.PaginationSortCollectionListAPI("book2", "getCollectList.json", sortFlag, ageType);
                break;
            case 4:
                listAPI = new BookAPI.PaginationExtSortCollectionListAPI("book2", "getCollectList.json", extFlag, sortFlag, ageType);
                break;
            default:
                return;
        }
        performRefresh(new DataListModel(listAPI, 20));
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> dataListDisplayed, List<BaseModel> newdataList, boolean refresh) {
        // A null or empty page adds no rows and shows the loading state instead.
        if (dataListDisplayed == null || newdataList == null || newdataList.size() == 0) {
            showLoading();
            return;
        }
        for (int i = 0; i < newdataList.size(); i++) {
            BaseModel baseModel = newdataList.get(i);
            if (baseModel instanceof BookCollectionInfo) {
                // The index is the model's position in the new page, not its row position. If item
                // 1 is not a BookCollectionInfo, the rows get indexes 0 and 2.
                baseModel.setIndex(i);
                dataListDisplayed.add(new BaseModelVO(baseModel, VIEW_TYPE_COLLECTION_ITEM));
            }
        }
    }
}
