/*
 * Lists the stories of one category in rows of three, marks which story is playing, and starts the
 * player with a slice of the list around a tapped story. setData must supply the Category before
 * initView, which builds a cached content request filtered by category id and age range, sets the
 * title and subscribes to reading events. appendItems groups each loaded page into rows, keeps its
 * own copy in items and rebuilds storyInfos from the loader. updatePlayMode edits those rows and
 * refreshList pushes them back to the list model. onDestroyView nulls the shared lists so late
 * events and clicks do nothing.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;

import com.caldevio.core.service.StoryService;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.main.account.AccountManager;
import com.caldevio.kada.main.common.CachedRequestLoader;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventSubscriber;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.Category;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateStoryListFragment extends RecyclerDataListFragment2 {

    public CateStoryListFragment() {
        super(3, "",null);
    }

    ApiRequests.ApiRequest request;
    Category category;
    CachedRequestLoader loader;
    /**
     * Rows built so far by appendItems, kept so their play state can be rewritten and shown again;
     * null after onDestroyView.
     */
    List<BaseVO> items = new ArrayList<>();
    /**
     * Player-side story list, rebuilt from the loader's data on each append; it supplies the queue
     * when a story is tapped.
     */
    List<com.caldevio.core.model.StoryInfo> storyInfos = new ArrayList<>();

    @Override
    public void setData(Object data) {
        // Only a Category is kept; without one, initView sends no request and sets no title.
        if (data != null && data instanceof Category) {
            this.category = (Category) data;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (this.category != null) {
            // The request carries the account's age range, so the list and the title both follow
            // that setting.
            request = new ApiClient.ContentListRequest("story", "getList.json", AccountManager.getInstance().getAgeRange());
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put("categoryId", category.getCategoryId() + "");
            request.setParams(uriParams);
            loader = new CachedRequestLoader(request, 60);
            reloadData(loader);
            String categoryName = category.getCategoryName();
            // Category id -1 gets a fixed title for downloaded content. Other names depend on the
            // age range: the all-ages value shows the bare name, 7-9 appends 7岁+, and any other
            // range appends the range and 岁, so a range of 3-6 gives the name followed by 3-6岁.
            if (category.getCategoryId() == -1) {
                setTitle("已下载的内容");
            }else if (categoryName != null) {
                if ("所有年龄".equals(AccountManager.getInstance().getAgeRange())) {
                    setTitle(categoryName);
                }else if (category.getCategoryId() != -1) {
                    if ("7-9".equals(AccountManager.getInstance().getAgeRange())) {
                        setTitle(categoryName + "  7岁+");
                    }else {
                        setTitle(categoryName + "  " + AccountManager.getInstance().getAgeRange() + "岁");
                    }
                }else {
                    setTitle("已下载的内容");
                }
            } else {
                // A category without a name gets an empty title.
                setTitle("");
            }
        }
        // Reading events map to play modes 1 (started), 2 (paused) and 3 (stopped); the subscriber
        // is tied to this fragment through EventCenter.with.
        EventCenter.with(this, new EventSubscriber() {
            public void onEvent(StoryService.StartReadingEvent event) {
                updatePlayMode(event.getStoryInfo(), 1);
            }
            public void onEvent(StoryService.PauseReadingEvent event) {
                updatePlayMode(event.getStoryInfo(), 2);
            }
            public void onEvent(StoryService.StopReadingEvent event) {
                updatePlayMode(event.getStoryInfo(), 3);
            }
        }).register();
    }

    /**
     * Rewrites the play mode of every story item in the rows, then shows the rows again. Mode 3
     * resets all items. For 1 or 2, a story item whose story id equals the event's id, or a
     * collection item whose collection id equals the event's collection id, gets the new mode, and
     * every other item gets 3. Nothing happens when the event has no story or items is null or
     * empty, as it is after onDestroyView.
     */
    void updatePlayMode(com.caldevio.core.model.StoryInfo storyInfo, int playMode) {
        if (storyInfo != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof BaseModelListVO) {
                    BaseModelListVO vo = (BaseModelListVO) items.get(i);
                    for (int j = 0; j < vo.getItemList().size(); j++) {
                        if (vo.getItemList().get(j) instanceof StoryListItem) {
                            StoryListItem item = (StoryListItem) vo.getItemList().get(j);
                            if (playMode == 3) {
                                item.setPlayMode(playMode);
                                continue;
                            }
                            if (item.getData() != null && item.getData() instanceof StoryInfo) {
                                StoryInfo data = (StoryInfo) item.getData();
                                if (data.getStoryId() == storyInfo.getId()) {
                                    item.setPlayMode(playMode);
                                }else {
                                    item.setPlayMode(3);
                                }
                            }else if (item.getData() != null && item.getData() instanceof StoryCollectionInfo) {
                                StoryCollectionInfo data = (StoryCollectionInfo) item.getData();
                                if (data.getCollectId() == storyInfo.getCollectionId()) {
                                    item.setPlayMode(playMode);
                                }else {
                                    item.setPlayMode(3);
                                }
                            }
                        }
                    }
                }
            }
            refreshList();
        }
    }

    private void refreshList(){
        if(items != null && items.size() > 0){
            // The list model's items are replaced wholesale with this fragment's rows, so edits
            // from updatePlayMode show after notifyDataChanged.
            getListModel().getItems().clear();
            getListModel().getItems().addAll(items);
            notifyDataChanged();
        }
    }

    /**
     * Starts the player at the tapped story with all of storyInfos as its queue, or with a
     * 200-entry slice when there are more than 210. The slice is the first 200 when the story is
     * in the first 100 or is not found (index -1). It is the last 200 when fewer than 100 entries
     * follow it, and otherwise index-100 up to index+100. With 300 entries and index 150, that is
     * entries 50 to 249.
     */
    ItemClickCallback storyClickCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object data) {
            if (data == null || !(data instanceof StoryInfo)) {
                return;
            }
            StoryInfo storyInfo = (StoryInfo) data;
            if (storyInfos != null) {
                // 列表过长时只取点击项前后共200条
                if (storyInfos.size() > 210) {
                    // The tapped model is converted to the player-side type so that indexOf can
                    // find it in storyInfos by equals.
                    com.caldevio.core.model.StoryInfo info = com.caldevio.core.model.StoryInfo.fromModel(storyInfo);
                    List<com.caldevio.core.model.StoryInfo> strings = new ArrayList<>();
                    int index = storyInfos.indexOf(info);
                    if(index < 100){
                        strings.addAll(storyInfos.subList(0,200));
                    } else if(storyInfos.size() - index < 100) {
                        strings.addAll(storyInfos.subList(storyInfos.size() - 200, storyInfos.size()));
                    } else {
                        strings.addAll(storyInfos.subList(index - 100, index + 100));
                    }
                    ListenActivity.start(getHostActivity(), storyInfo.getStoryId(), strings);
                } else {
                    ListenActivity.start(getHostActivity(), storyInfo.getStoryId(), storyInfos);
                }
            }

        }
    };

    @Override
    protected void appendItems(List<BaseVO> items, List<BaseModel> dataList, boolean add) {
        int index = 0;
        // The items parameter shadows the field; this.items is the fragment's copy, used by
        // updatePlayMode and refreshList.
        if (add && this.items != null) {
            this.items.clear();
        }
        if (items.size() > 0) {
            BaseVO baseVO = items.get(items.size() - 1);
            if (baseVO instanceof BaseModelListVO) {
                BaseModelListVO vo = (BaseModelListVO) baseVO;
                if (vo.getItemList().size() < 3) {
                    for (int i = 0; i < dataList.size(); i++) {
                        BaseModel baseModel = dataList.get(i);
                        // index advances for every entry scanned, story or not, so the loop below
                        // starts after all of them.
                        index = i + 1;
                        if (baseModel instanceof StoryListItem) {
                            StoryListItem model = (StoryListItem) baseModel;
                            vo.getItemList().add(model);
                        }
                        if (vo.getItemList().size() >= 3) {
                            index = i + 1;
                            break;
                        }
                    }
                }
            }
        }

        List<BaseModel> itemList = new ArrayList<>();
        List<BaseVO> baseVOList = new ArrayList<>();
        for (int i = index; i < dataList.size(); i++) {
            BaseModel baseModel = dataList.get(i);
            if (baseModel instanceof StoryListItem) {
                StoryListItem model = (StoryListItem) baseModel;
                itemList.add(model);
                if(itemList.size() >= 3) {
                    BaseModelListVO baseModelVO = new BaseModelListVO(ViewTypes.View_Type_DataList_StoryList);
                    baseModelVO.setCallback(storyClickCallback);
                    baseModelVO.setItemList(itemList);
                    itemList.clear();
                    baseVOList.add(baseModelVO);
                }
            }
        }

        if (itemList.size() != 0){
            BaseModelListVO baseModelVO = new BaseModelListVO(ViewTypes.View_Type_DataList_StoryList);
            baseModelVO.setCallback(storyClickCallback);
            baseModelVO.setItemList(itemList);
            itemList.clear();
            baseVOList.add(baseModelVO);
        }
        items.addAll(baseVOList);
        if(this.items != null) {
            this.items.addAll(baseVOList);
        }

        // Built from the loader's whole data list rather than from dataList, so the player queue
        // follows whatever the loader holds and not just this page.
        List<BaseModel> list = loader.getDataHolder().getList();
        if (list != null && list.size() > 0) {
            storyInfos = StoryListItem.toOldStoryInfoList(list);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        storyInfos = null;
        items = null;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
