/*
 * Concrete list fragment for story collections. Its onCreateView hook maps one view type to
 * StoryCollectItemViewHolder. loadData then picks a paginated API by listType 1 to 4, each built
 * with ageType, and passes a new DataListModel to performRefresh. Age tabs set ageType from the
 * tab text and reload; they are hidden when listType is 5. Loaded StoryCollectionInfo models are
 * wrapped as BaseModelVO items, and a click on one opens NewStoryCollectionActivity with its
 * collection id.
 */
package com.caldevio.kada.module.collectionlist;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.StoryCollectItemViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;

public class StoryCollectionListFragment extends CollectionListFragment {

    /**
     * The holder map, the wrapped items and the event processor all use this one view type, so
     * they must agree for clicks to be handled.
     */
    private static final int View_Type_Item_Collection_Item = 100;
    /**
     * The selected label text itself becomes ageType for the API. Before any tab is chosen,
     * ageType stays null.
     */
    public static final String[] sTitle = new String[]{"全部", "0-3岁", "4-6岁", "7+岁"};


    private API.PaginationUrlAPI listAPI;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        HashMap typeToVHMap = new HashMap<>();
        typeToVHMap.put(View_Type_Item_Collection_Item, StoryCollectItemViewHolder.class);
        BaseViewHolderCreator<BaseVO> holderCreator = new BaseViewHolderCreator<BaseVO>(this, typeToVHMap);
        holderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(holderCreator);
        loadData();
    }

    @Override
    protected void initTabs(TabLayout tabLayout) {
        if (getContext() == null) {
            return;
        }
        // Tabs are hidden for listType 5, and loadData's default branch also returns for it, so no
        // model is set.
        if (listType == 5) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        // Worked example: a 360dp screen gives (360-120)/4 = 60dp per tab, while a 280dp screen
        // gives 40, which is raised to 45.
        int tempTabWidth = (LocalDisplay.screenWidthDp() - 80 - 20 - 20) / 4;
        tempTabWidth = Math.max(tempTabWidth, 45);
        int tabWidth = LocalDisplay.dp2px(tempTabWidth);
        for (int i = 0; i < sTitle.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setCustomView(R.layout.view_tab_age);
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tabText = (TextView) customView.findViewById(R.id.tab_text);
                // The TextView is stored as the tab tag so the listeners can toggle its selected
                // state.
                tab.setTag(tabText);
                tabText.setText(sTitle[i]);
                if (i == 0) {
                    // TabLayout selects the first added tab itself. The listener is set only after
                    // the tabs are added, so that selection never reaches it and the text is
                    // marked selected here by hand.
                    tabText.setSelected(true);
                }
                tabLayout.addTab(tab);
                ((TextView)tab.getTag()).getLayoutParams().width = tabWidth;
            }
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabText = null;
                if (tab.getTag() instanceof TextView) {
                    tabText = (TextView) tab.getTag();
                }
                if (tabText != null) {
                    tabText.setSelected(true);
                    CharSequence text = tabText.getText();
                    if (text != null) {
                        ageType = text.toString();
                        loadData();
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = null;
                if (tab.getTag() instanceof View) {
                    view = (View) tab.getTag();
                }
                if (view != null) {
                    view.setSelected(false);
                }
            }

            // Reselecting a tab does not reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Each call builds a new API and model, so performRefresh swaps models and detaches the old
     * one. Any other listType leaves the current model in place.
     */
    private void loadData(){
        switch (listType){
            case 1:
                listAPI = new StoryAPI.PaginationCategoryCollectionListAPI("story2", "getCollectList.json", categoryId, ageType);
                break;
            case 2:
                listAPI = new StoryAPI.PaginationSpecialCollectionListAPI("story2", "getCollectList.json", extFlag, ageType);
                break;
            case 3:
                listAPI = new StoryAPI.PaginationSortCollectionListAPI("story2", "getCollectList.json", sortFlag, ageType);
                break;
            case 4:
                listAPI = new StoryAPI.PaginationExtSortCollectionListAPI("story2", "getCollectList.json", extFlag, sortFlag, ageType);
                break;
            default:
                return;
        }
        performRefresh(new DataListModel(listAPI, 20));
    }

    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> dataListDisplayed, List<BaseModel> newdataList, boolean refresh) {
        // A missing or empty page shows the loading view and adds nothing; the base class's posted
        // check then decides between the empty and hidden states.
        if(dataListDisplayed==null || newdataList == null || newdataList.size() == 0) {
            showLoading();
            return;
        }
        for (int i = 0; i < newdataList.size(); i++) {
            BaseModel baseModel = newdataList.get(i);
            if (baseModel instanceof StoryCollectionInfo) {
                // The index is the position within the current page, and skipped models still
                // count. For example, the first item of page two gets 0.
                baseModel.setIndex(i);
                dataListDisplayed.add(new BaseModelVO(baseModel, View_Type_Item_Collection_Item));
            }
        }
    }

    /**
     * Returns true only for the collection item type. args[0] is cast to StoryCollectionInfo, and
     * any failure is logged.
     */
    private OnEventProcessor mOnEventProcessor = (int type, Object... args) -> {
        switch (type) {
            case View_Type_Item_Collection_Item:
                try {
                    StoryCollectionInfo cItemInfo = (StoryCollectionInfo) args[0];
                    NewStoryCollectionActivity.start(getContext(), cItemInfo.getCollectId());
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                break;

            default:
                return false;
        }
        return true;
    };

}
