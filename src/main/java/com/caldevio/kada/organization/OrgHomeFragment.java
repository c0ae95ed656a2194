/*
 * Shows one organization's home page as a recycler list: a banner row for the organization, a
 * separator, then its stories and collections packed three to a row. The organization arrives
 * through onEnter or the saved state. loadData fetches the OrganizationInfo first when it is
 * missing, then reloads the paged list from PaginationListAPI. reassembleDisplayedDataList turns
 * each batch of loaded items into rows and keeps them in reassembledList. StoryService playback
 * events update play modes on those rows and rebuild the displayed list, and tapping a story opens
 * the player with the converted story list.
 */
package com.caldevio.kada.organization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.CompatEmptyViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.StoryListViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logger.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgHomeFragment extends RecyclerDataListFragment2 {

    /**
     * Custom view type ids, registered with their holder classes in onCreateView; the story row
     * type is also given to each BaseModelListVO built in reassembleDisplayedDataList.
     */
    final int View_Type_StoryList = 100;
    final int View_Type_OrgBanner = 101;

    BaseViewHolderCreator viewHolderCreator;

    OrganizationInfo organizationInfo;
    int orgId;

    API.PaginationUrlAPI mUrlAPI;
    DataListModel dataListModel;

    /**
     * Holds only the story rows built so far, without banner or separator, so reloadDataImpl can
     * rebuild the displayed list after a play-mode change; it is cleared when a reset batch
     * arrives.
     */
    List<BaseVO> reassembledList = new ArrayList<>();

    /**
     * Story list handed to StoryPlayerActivity on a tap, rebuilt from the model's full data list
     * after each reassembly.
     */
    List<com.caldevio.core.model.StoryInfo> oldStoryInfoList = new ArrayList<>();

    public OrgHomeFragment() {
        super(2, "", null);
    }

    /**
     * Keeps orgId and, once loaded, the OrganizationInfo, so onCreateView can restore them instead
     * of fetching the info again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("orgId", orgId);
        if (organizationInfo != null) {
            outState.putSerializable("organizationInfo", organizationInfo);
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Saved state overrides whatever onEnter set.
        if (savedInstanceState != null) {
            orgId = savedInstanceState.getInt("orgId");
            organizationInfo = (OrganizationInfo) savedInstanceState.getSerializable("organizationInfo");
        }

        // With no organization id nothing is set up: no title bar, holders, request or event
        // handler, so the list stays empty.
        if (orgId == 0) {
            return;
        }
        // The title stays empty until the organization info arrives; loadData sets it again then.
        useTitleBar(organizationInfo != null ? organizationInfo.getOrgName() : "");
        getTitleBar().getRightImageView().setImageResource(R.drawable.icon_share);
        getTitleBar().setRightOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sharing needs the loaded organization for its name and icon, so taps before it
                // arrives do nothing.
                if (organizationInfo != null) {
                    if(getContext() != null && !getContext().isFinishing()){
                        ShareInfo shareInfo = new ShareInfo();
                        shareInfo.setTitle(AppUtils.getString(R.string.share_default_title));
                        shareInfo.setContent(organizationInfo.getOrgName());
                        shareInfo.setImageUrl(organizationInfo.getIconUrl());
                        shareInfo.setTargetUrl("https://www.reader-site.example/reader/cover.htm?orgId=" + orgId);
                        ShareProvider.share(getActivity(), shareInfo, null);
                    }
                }
            }
        });
        // Maps each view type this list produces to its holder class; a type left out here would
        // have no holder to render it.
        HashMap map = new HashMap();
        map.put(ViewTypes.View_Type_CompatEmpty.getId(), CompatEmptyViewHolder.class);
        map.put(ViewTypes.View_Type_Separator.getId(), SeparatorViewHolder.class);
        map.put(View_Type_OrgBanner, OrgBannerViewHolder.class);
        map.put(View_Type_StoryList, StoryListViewHolder.class);
        viewHolderCreator = new BaseViewHolderCreator(this, map);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);
        // The four-argument constructor sets orgId, so each page request carries the organization
        // id along with the story org type.
        mUrlAPI = new OrganizationAPI.PaginationListAPI("organization", "getList.json", orgId, OrganizationAPI.ORG_TYPE_STORY);
        dataListModel = new DataListModel(mUrlAPI, 60);
        loadData();
        // Start, pause and stop events map to play modes 1, 2 and 3 in resetPlayList.
        EventCenter.bindContainerAndHandler(this,
                new SimpleEventHandler() {
                    @SuppressWarnings("unused")
                    public void onEvent(StoryService.StartReadingEvent event) {
                        resetPlayList(event.getStoryInfo(), 1);
                    }

                    @SuppressWarnings("unused")
                    public void onEvent(StoryService.PauseReadingEvent event) {
                        resetPlayList(event.getStoryInfo(), 2);
                    }

                    @SuppressWarnings("unused")
                    public void onEvent(StoryService.StopReadingEvent event) {
                        resetPlayList(event.getStoryInfo(), 3);
                    }
                }).tryToRegisterIfNot();
    }

    @Override
    protected void handleRetry() {
        showLoadingView();
        loadData();
    }

    /**
     * Fetches the organization first when it is missing, so the banner row has data before the
     * list reloads; after the fetch, the title update and reload run in a Runnable posted to
     * getHandler() rather than inside the callback.
     */
    void loadData() {
        if (organizationInfo == null) {
            OrganizationAPI.getOrganizationInfo(orgId, OrganizationAPI.ORG_TYPE_STORY, new API.ResponseHandler<OrganizationInfo>() {
                @Override
                public void onSuccess(OrganizationInfo result) {
                    organizationInfo = result;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            useTitleBar(organizationInfo != null ? organizationInfo.getOrgName() : "");
                            reloadData(dataListModel);
                        }
                    });
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // A failed info fetch stops here and the list request is never made;
                    // handleRetry starts again from loadData.
                    handleErrorOccurred(true, -1, "加载失败");
                }
            });
        } else {
            // The info is already known here, for example from saved state or OrgParamData, so it
            // is added to the model's data list before reloading.
            dataListModel.getListPageInfo().getDataList().add(organizationInfo);
            reloadData(dataListModel);
        }
    }

    /**
     * Logs the tap as a user habit keyed by story id, then opens the player at that story with
     * oldStoryInfoList as its list. A null story or a missing or finishing activity does nothing.
     */
    private void processStoryListItemClicked(com.caldevio.kada.main.model.StoryInfo info) {
        if (info == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UserHabitService.getInstance().track(
                UserHabitService.newUserHabit(
                        String.valueOf(info.getStoryId()),
                        "click_story_in_orglist",
                        TimeUtil.currentMiliTime()
                )
        );
        if (oldStoryInfoList != null) {
            StoryPlayerActivity.start(activity, info.getStoryId(), oldStoryInfoList);
        }
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... args) {
            switch (eventId) {
                case 1000:
                    try {
                        StoryListItem storyListItem = (StoryListItem) args[0];
                        if (storyListItem != null && storyListItem.getData() != null) {
                            processStoryListItemClicked((com.caldevio.kada.main.model.StoryInfo) storyListItem.getData());
                        }
                    } catch (Throwable throwable) {
                        LogHelper.printStackTrace(throwable);
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Sets play modes on every StoryListItem in reassembledList, then redraws. For stop (3) all
     * items become 3. Otherwise the one matching item gets playMode and the rest get 3; single
     * stories match on story id, collections on the event's collection id. Example: a start event
     * for story 42 sets the item with story id 42 to 1 and every other item to 3.
     */
    void resetPlayList(com.caldevio.core.model.StoryInfo storyInfo, int playMode) {
        if (storyInfo == null) {
            return;
        }
        if (reassembledList != null && reassembledList.size() > 0) {
            for (int i = 0; i < reassembledList.size(); i++) {
                if (reassembledList.get(i) instanceof BaseModelListVO) {
                    BaseModelListVO listVo = (BaseModelListVO) reassembledList.get(i);
                    for (int j = 0; j < listVo.getItemList().size(); j++) {
                        if (listVo.getItemList().get(j) instanceof StoryListItem) {
                            StoryListItem listItem = (StoryListItem) listVo.getItemList().get(j);
                            // play mode 3 marks an item as not playing
                            if (playMode == 3) {
                                listItem.setPlayMode(playMode);
                            } else {
                                if (listItem.getData()!=null&&listItem.getData() instanceof com.caldevio.kada.main.model.StoryInfo) {
                                    if (((com.caldevio.kada.main.model.StoryInfo) listItem.getData()).getStoryId() == storyInfo.getId()) {
                                        listItem.setPlayMode(playMode);
                                    }else{
                                        listItem.setPlayMode(3);
                                    }
                                } else if(listItem.getData()!=null&&listItem.getData() instanceof StoryCollectionInfo){
                                    if (((StoryCollectionInfo) listItem.getData()).getCollectId() == storyInfo.getCollectionId()) {
                                        listItem.setPlayMode(playMode);
                                    }else{
                                        listItem.setPlayMode(3);
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // Redraws only when rows exist; with an empty reassembledList nothing changes.
            reloadDataImpl();
        }

    }

    /**
     * Rebuilds the displayed list in the order a reset batch uses: banner, separator, then all
     * saved story rows.
     */
    private void reloadDataImpl() {
        if (reassembledList != null && reassembledList.size() > 0) {
            getDataListDisplayed().getDataList().clear();
            getDataListDisplayed().getDataList().add(new BaseModelVO(organizationInfo, View_Type_OrgBanner));
            getDataListDisplayed().getDataList().add(new BaseVO().setViewType(ViewTypes.View_Type_Separator.getId()));
            getDataListDisplayed().getDataList().addAll(reassembledList);
            notifyDataSetChanged();
        }
    }

    /**
     * Turns a batch of loaded items into rows of up to three StoryListItems and appends them to
     * both the displayed list and reassembledList; items of other types are skipped.
     */
    @Override
    protected void reassembleDisplayedDataList(List<BaseVO> displayedDataList, List<BaseModel> tempList, boolean pullToReset) {
        // An empty or missing batch shows the loading view and adds nothing.
        if (displayedDataList == null || tempList == null || tempList.size() == 0) {
            mLoadingView.showLoading();
            return;
        }
        // On reset the banner and separator go first and the saved rows are dropped, so
        // reassembledList matches the new list.
        if (pullToReset) {
            displayedDataList.add(new BaseModelVO(organizationInfo, View_Type_OrgBanner));
            displayedDataList.add(new BaseVO().setViewType(ViewTypes.View_Type_Separator.getId()));
            reassembledList.clear();
        }

        // fill up the last row to three items, then group the rest in rows of three
        int startIndex = 0;
        // startIndex ends at the first batch item not used to fill the last row. Example: the last
        // row holds 1 item and the batch has 5 stories; items 0 and 1 complete the row, startIndex
        // becomes 2, and items 2 to 4 form one new row. If the row never fills, startIndex reaches
        // the batch size and the whole batch went into that row.
        if (displayedDataList.size() > 0) {
            BaseVO lastVO = displayedDataList.get(displayedDataList.size() - 1);
            if (lastVO instanceof BaseModelListVO) {
                BaseModelListVO listVO = (BaseModelListVO) lastVO;
                if (listVO.getItemList().size() < 3) {
                    for (int i = 0; i < tempList.size(); i++) {
                        BaseModel item = tempList.get(i);
                        startIndex = i + 1;
                        if (item instanceof StoryListItem) {
                            StoryListItem storyListItem = (StoryListItem) item;
                            listVO.getItemList().add(storyListItem);
                        }
                        if (listVO.getItemList().size() >= 3) {
                            startIndex = i + 1;
                            break;
                        }
                    }
                }
            }
        }

        // The remaining items are grouped in threes, with a shorter final row. Example: 7 stories
        // give rows of 3, 3 and 1.
        List<BaseVO> tmpVOList = new ArrayList<>();
        List<BaseModel> storyItems = new ArrayList<>();
        for (int i = startIndex; i < tempList.size(); i++) {
            BaseModel item = tempList.get(i);
            if (item instanceof StoryListItem) {
                StoryListItem storyListItem = (StoryListItem) item;
                storyItems.add(storyListItem);
                if (storyItems.size() >= 3) {
                    BaseModelListVO listVO = new BaseModelListVO(View_Type_StoryList);
                    listVO.setItemList(storyItems);
                    storyItems.clear();
                    tmpVOList.add(listVO);
                }
            }
        }
        if (storyItems.size() != 0) {
            BaseModelListVO listVO = new BaseModelListVO(View_Type_StoryList);
            listVO.setItemList(storyItems);
            storyItems.clear();
            tmpVOList.add(listVO);
        }

        displayedDataList.addAll(tmpVOList);
        reassembledList.addAll(tmpVOList);

        // Built from the model's whole data list, not just this batch, so the player gets every
        // loaded item.
        List dataList = dataListModel.getListPageInfo().getDataList();
        if (dataList != null && dataList.size() > 0) {
            oldStoryInfoList = StoryListItem.toOldStoryInfoList(dataList);
        }
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);
        if (data instanceof OrgParamData) {
            organizationInfo = ((OrgParamData) data).info;
            orgId = organizationInfo.getOrgId();
        } else if (data instanceof OrgParamDataWithId) {
            orgId = ((OrgParamDataWithId) data).orgId;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUrlAPI != null) {
            mUrlAPI.cancel();
            mUrlAPI = null;
        }
    }

    /**
     * Entry data carrying an already loaded organization; its id becomes orgId.
     */
    public static class OrgParamData implements Serializable {
        OrganizationInfo info;

        public OrgParamData(OrganizationInfo info) {
            this.info = info;
        }
    }

    /**
     * Entry data carrying only the id; loadData then fetches the info.
     */
    public static class OrgParamDataWithId implements Serializable {
        int orgId;

        public OrgParamDataWithId(int orgId) {
            this.orgId = orgId;
        }
    }

}
