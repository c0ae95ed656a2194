/*
 * Drives the main video screen: a list that begins with a row of categories and continues with
 * two-video rows. refreshData first asks VideoApi for the categories and stores them in
 * categories, and only then runs the base refresh, whose results arrive in appendItems. On a merge
 * load, appendItems puts the category row on top and then pairs VideoListItem objects into rows. A
 * video click (event 100) opens VideoPlayActivity with related videos from the loader's list, and
 * a category click (event 200) opens VideoCateListFragment. onCreateContent also loads the ijk
 * player libraries and begins native profiling, which interceptBack ends.
 */
package com.caldevio.kada.video;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.ApiDataLoader;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.EmptyViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoFragment extends DataListFragment2 {

    static final int ROW_VIEW_TYPE = 200;
    static final int SECTION_VIEW_TYPE = 201;
    /**
     * Marks the category row built in appendItems; onCreateContent maps it to CategoryListHolder.
     */
    static final int CATEGORIES_VIEW_TYPE = 202;

    public static final int PAGE_SIZE = 15;

    long selectedCategoryId;
    /**
     * Filled by loadCategories from a cache delivery or a successful load; each fill replaces the
     * whole list with a new one.
     */
    List<CategoryInfo> categories;
    API.ModelRequest request;
    ViewHolderFactory adapter;
    CategoryPopup categoryPopup;
    ApiDataLoader loader;
    public static void showFragment() {
        ActivityNavigator.startFragmentInActivity(VideoFragment.class, null, true);
    }

    public VideoFragment() {
        super(3,"",null);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        showTitle("视频");
        setBackgroundResource(R.drawable.video_background);

        Map classMap = new HashMap<>();
        classMap.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
        classMap.put(ROW_VIEW_TYPE, VideoListHolder.class);
        classMap.put(CATEGORIES_VIEW_TYPE, CategoryListHolder.class);

        adapter = new ViewHolderFactory(this, classMap);
        adapter.setListener(itemListener);
        refreshAdapter(adapter);

        // buildParams adds no categoryId here, so this request carries no category parameter.
        request = new VideoApi.VideoListParser("video", "getList.json");
        request.setParams(buildParams());
        loader = new ApiDataLoader(request, 60);
        setDataModel(loader);

        // Loads the ijk native libraries once and begins profiling for libijkplayer.so before any
        // playback starts.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "enter_mainvideolist", TrackingUtils.getHabitExtra()));
    }

    @Override
    public boolean interceptBack() {
        // Ends the profiling begun in onCreateContent, then lets the base class decide how back is
        // handled.
        IjkMediaPlayer.native_profileEnd();
        return super.interceptBack();
    }

    void showCategoryPopup() {
        // The popup is created on the first show and reused on later shows.
        if (categoryPopup == null) {
            categoryPopup = new CategoryPopup(getContentView(), getActivity());
        }
        if (categoryPopup != null) {
            categoryPopup.show(getActivity());
        }

        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_videocategory", TrackingUtils.getHabitExtra()));
    }

    void dismissCategoryPopup() {
        if (categoryPopup != null) {
            categoryPopup.dismiss();
        }
    }

    /**
     * Returns an empty parameter map, so the list request is not narrowed to a category.
     */
    Map<String, String> buildParams() {
        API.ParamsMap<String, String> params = new API.ParamsMap<>();
        return params;
    }

    private OnItemEventListener itemListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int eventId, Object... params) {
            boolean result = false;
            // Event ids other than 100 and 200 return false, leaving them unhandled.
            switch (eventId) {
                // 100: a video item was clicked
                case 100:
                    try {
                        VideoListItem videoListItem = (VideoListItem)params[0];
                        playVideo(videoListItem);
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                    result = true;
                    break;
                // 200: a category was clicked
                case 200:
                    // A params[0] that is not a CategoryInfo is only logged, and the event is
                    // still reported as handled.
                    try {
                        CategoryInfo categoryInfo = (CategoryInfo) params[0];
                        onCategoryClick(categoryInfo);
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                    result = true;
                    break;
                default:
                    break;
            }

            return result;
        }
    };

    private void playVideo(VideoListItem playVideo) {
        // Only TYPE_VIDEO items that have data start playback; the click is tracked with the event
        // name clickvideo.
        if (playVideo != null && playVideo.getData() != null && playVideo.type == VideoListItem.TYPE_VIDEO) {
            VideoPlayActivity.start((VideoInfo)playVideo.getData(), collectRelatedItems(playVideo));

            UserHabitService.getInstance().track(UserHabitService.newUserHabit(String.valueOf(((VideoInfo) playVideo.getData()).getVideoId()), "clickvideo", TrackingUtils.getHabitExtra()));
        }
    }

    // Videos after the given one first, then the other videos, at most PAGE_SIZE items.
    ArrayList<VideoListItem> collectRelatedItems(VideoListItem firstPlayVideo) {
        ArrayList<VideoListItem> result = new ArrayList<>();
        // First pass collects the videos after the clicked one, matched by video id; the second
        // pass wraps around from the top, skipping the clicked id and any duplicates.
        List<BaseModel> models = loader.getDataHolder().getList();
        boolean gotCurrent = false;
        for (BaseModel model : models) {
            if (model instanceof VideoListItem) {
                VideoListItem videoItem = (VideoListItem)model;
                if (videoItem.getType() == VideoListItem.TYPE_VIDEO) {
                    if (gotCurrent) {
                        result.add(videoItem);
                        if (result.size() >= PAGE_SIZE) {
                            break;
                        }
                    } else {
                        if (((VideoInfo) videoItem.getData()).getVideoId() == ((VideoInfo) firstPlayVideo.getData()).getVideoId()) {
                            gotCurrent = true;
                        }
                    }
                }
            }
        }

        if (result.size() < PAGE_SIZE) {
            for (BaseModel model : models) {
                if (model instanceof VideoListItem) {
                    VideoListItem videoItem = (VideoListItem)model;
                    if (videoItem.getType() == VideoListItem.TYPE_VIDEO && ((VideoInfo) videoItem.getData()).getVideoId() != ((VideoInfo) firstPlayVideo.getData()).getVideoId()) {
                        if (!result.contains(videoItem)) {
                            result.add(videoItem);
                        }
                        if (result.size() >= PAGE_SIZE) {
                            break;
                        }
                    }
                }
            }
        }

        // If nothing was collected, falls back to the first PAGE_SIZE VideoListItem models of any
        // type.
        if (result.size() == 0) {
            for (BaseModel model : loader.getDataHolder().getList()) {
                if (model instanceof VideoListItem) {
                    VideoListItem videoListItem = (VideoListItem)model;
                    result.add(videoListItem);
                    if (result.size() >= PAGE_SIZE) {
                        break;
                    }
                }
            }

            return result;
        }

        return result;
    }
    @Override
    protected void refreshData() {
        // Replaces the base refresh. The base refresh only runs from inside loadCategories, after
        // the categories have arrived or their load has failed.
        loadCategories();
    }

    // Loads the categories first, then lets the base class load the video list.
    void loadCategories() {
        VideoApi.loadCategories(new API.ObjectCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a raw List, so its elements are assumed to be
                // CategoryInfo.
                handleCategories((List) result);
            }

            public void handleCategories(List<CategoryInfo> categoryInfoList) {
                categories = new ArrayList<>();
                categories.addAll(categoryInfoList);
                // The base refresh is posted to the fragment's handler, so it runs on that
                // handler's thread after the categories have been stored.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        VideoFragment.super.refreshData();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the error is reported, but the video list still loads with whatever
                // categories are already stored. Here the base refresh is called directly rather
                // than posted.
                VideoFragment.this.onLoadError(true, errorCode, errorMsg);
                VideoFragment.super.refreshData();
            }

            @Override
            public void deliver(Object cache) {
                // deliver only stores the cached categories; the refresh itself is started from
                // onSuccess or onFailure.
                storeCategories((List) cache);
            }

            public void storeCategories(List<CategoryInfo> categoryInfoList) {
                categories = new ArrayList<>();
                categories.addAll(categoryInfoList);
            }
        });
    }


    // Puts the category row first on a full load, then groups video items into rows of two.
    @Override
    protected void appendItems(List<BaseVO> viewObjects, List<BaseModel> itemList, boolean isMerge) {
        if (itemList != null) {
            // The category row is added only when isMerge is true and categories is non-empty. It
            // holds a copy of the current list and goes before any video rows.
            if (isMerge) {
                if (categories != null && categories.size() > 0) {
                    BaseModelListVO baseModelListVO = new BaseModelListVO();
                    List<BaseModel> categoryItemList = new ArrayList<>();
                    categoryItemList.addAll(categories);
                    baseModelListVO.setViewType(CATEGORIES_VIEW_TYPE);
                    baseModelListVO.setItemList(categoryItemList);
                    viewObjects.add(baseModelListVO);
                }
            }
            int start = 0;
            // If the last view object is a video row of fewer than two items, videos are added to
            // it first, and start skips past the one that filled it.
            if (viewObjects.size() > 0) {
                BaseVO lastVO = viewObjects.get(viewObjects.size() - 1);
                if (lastVO instanceof BaseModelListVO) {
                    BaseModelListVO baseModelListVO = (BaseModelListVO) lastVO;
                    // This check keeps videos out of the category row: a row is filled only when
                    // it is empty or already starts with a VideoListItem. Example: a freshly added
                    // category row starts with a CategoryInfo, so the videos start a new row.
                    if (baseModelListVO.getItemList().size() < 2 && (baseModelListVO.getItemList().isEmpty() || baseModelListVO.getItemList().get(0) instanceof VideoListItem)) {
                        for (int i = 0; i < itemList.size(); i++) {
                            BaseModel item = itemList.get(i);
                            if (item instanceof VideoListItem) {
                                VideoListItem videoItem = (VideoListItem) item;
                                baseModelListVO.getItemList().add(videoItem);
                            }
                            if (baseModelListVO.getItemList().size() >= 2) {
                                start = i + 1;
                                break;
                            }
                        }
                    }
                }
            }

            List<BaseVO> toAddedList = new ArrayList<>();
            List<BaseModel> twoItemList = new ArrayList<>();



            // Pairs the remaining videos in order; models that are not VideoListItem are skipped.
            for (int i = start; i < itemList.size(); i++) {
                BaseModel item = itemList.get(i);
                if (item instanceof VideoListItem) {
                    twoItemList.add((VideoListItem) item);
                    if (twoItemList.size() >= 2) {
                        BaseModelListVO baseModelListVO = new BaseModelListVO(ROW_VIEW_TYPE);
                        baseModelListVO.setItemList(twoItemList);
                        twoItemList.clear();
                        toAddedList.add(baseModelListVO);
                    }
                }
            }

            // A leftover odd video becomes a one-item row. Example: 3 videos make rows of 2 and 1.
            if (twoItemList.size() != 0) {
                BaseModelListVO baseModelListVO = new BaseModelListVO(ROW_VIEW_TYPE);
                baseModelListVO.setItemList(twoItemList);
                twoItemList.clear();
                toAddedList.add(baseModelListVO);
            }

            viewObjects.addAll(toAddedList);
        }

    }

    /**
     * A null category is ignored. Otherwise the category list opens and the click is tracked under
     * the category id.
     */
    private void onCategoryClick(CategoryInfo categoryInfo) {
        if (categoryInfo != null) {
            VideoCateListFragment.start(categoryInfo);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit(String.valueOf(categoryInfo.getCategoryId()), "click_videocategorybutton", TrackingUtils.getHabitExtra()));
        }
    }
}
