/*
 * Shows the videos of one category as a list of two-video rows. start opens the screen with a
 * FragParamData whose paramObject is the CategoryInfo. setArgument takes the category from that
 * argument, and onSaveInstanceState and onCreateContent carry it across recreation.
 * onCreateContent then builds the adapter and an ApiDataLoader whose request carries the
 * categoryId. Loaded models come back through appendItems, which pairs VideoListItem objects into
 * rows. A click event with id 100 plays the video and passes up to PAGE_SIZE related videos taken
 * from the loader's list.
 */
package com.caldevio.kada.video;

import android.os.Bundle;
import android.widget.AbsListView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.ApiDataLoader;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragParamData;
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

public class VideoCateListFragment extends DataListFragment2 {

    /**
     * View type of a two-video row. onCreateContent maps it to VideoListHolder, and appendItems
     * gives it to each new row it builds.
     */
    static final int ROW_VIEW_TYPE = 200;

    /**
     * Upper bound on how many related videos collectRelatedItems hands to the player.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Set by setArgument or restored from saved state. If it is still null in onCreateContent, no
     * adapter, request or loader is created.
     */
    CategoryInfo categoryInfo;
    API.ModelRequest request;
    ApiDataLoader loader;
    ViewHolderFactory adapter;

    public static void start(CategoryInfo categoryInfo) {
        // The category name becomes the title argument and the CategoryInfo becomes paramObject,
        // which setArgument reads back.
        ActivityNavigator.startFragmentInActivity(VideoCateListFragment.class, new FragParamData(3, categoryInfo.getCategoryName(), categoryInfo), true);
    }

    public VideoCateListFragment() {
        super(3, "",null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (categoryInfo != null) {
            outState.putSerializable("categoryInfo", categoryInfo);
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Saved state takes priority over the value from setArgument, so a recreated fragment uses
        // the category stored in onSaveInstanceState.
        if (savedInstanceState != null) {
            categoryInfo = (CategoryInfo) savedInstanceState.getSerializable("categoryInfo");
        }
        if (categoryInfo != null) {
            showTitle(categoryInfo.getCategoryName());
            setBackgroundResource(R.drawable.video_background);
            // Raw map from view type id to holder class; the empty type and ROW_VIEW_TYPE are the
            // only types registered.
            Map classMap = new HashMap<>();
            classMap.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
            classMap.put(ROW_VIEW_TYPE, VideoListHolder.class);

            adapter = new ViewHolderFactory(this, classMap);
            adapter.setListener(itemListener);
            refreshAdapter(adapter);

            // The parameters are fixed here from the current category, so changing categoryInfo
            // later does not change this request.
            request = new VideoApi.VideoListParser("video", "getList.json");
            request.setParams(buildParams());
            loader = new ApiDataLoader(request, 60);
            setDataModel(loader);
        }
    }
    @Override
    public void setArgument(Object arg) {
        super.setArgument(arg);
        // Only a FragParamData argument sets the category, and its paramObject is cast without a
        // check, so it must be a CategoryInfo or null.
        if (arg != null && arg instanceof FragParamData) {
            categoryInfo = (CategoryInfo)((FragParamData)arg).paramObject;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * With no category the map is empty; otherwise categoryId is sent as a decimal string, for
     * example 42 becomes "42".
     */
    Map<String, String> buildParams() {
        API.ParamsMap<String, String> params = new API.ParamsMap<>();
        if (categoryInfo != null) {
            params.put("categoryId", String.valueOf(categoryInfo.getCategoryId()));
        }
        return params;
    }

    private OnItemEventListener itemListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int eventId, Object... params) {
            boolean result = false;
            // Any event id other than 100 returns false, leaving it unhandled.
            switch (eventId) {
                // 100: a video item was clicked
                case 100:
                    // A failed cast or a failure while starting playback is only logged, and the
                    // event still counts as handled.
                    try {
                        VideoListItem videoListItem = (VideoListItem)params[0];
                        playVideo(videoListItem);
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
        // Only TYPE_VIDEO items that have data start playback, and that data is cast to VideoInfo.
        if (playVideo != null && playVideo.getData() != null && playVideo.type == VideoListItem.TYPE_VIDEO) {
            VideoPlayActivity.start((VideoInfo)playVideo.getData(), collectRelatedItems(playVideo));

            // Records the click under the video id with the event name clickvideo_list.
            UserHabitService.getInstance().track(UserHabitService.newUserHabit(String.valueOf(((VideoInfo) playVideo.getData()).getVideoId()), "clickvideo_list", TrackingUtils.getHabitExtra()));
        }
    }

    // Videos after the given one first, then the other videos, at most PAGE_SIZE items.
    ArrayList<VideoListItem> collectRelatedItems(VideoListItem firstPlayVideo) {
        ArrayList<VideoListItem> result = new ArrayList<>();
        // Works on the loader's full model list, including items not yet on screen.
        List<BaseModel> models = loader.getDataHolder().getList();
        // First pass: skip videos up to and including the one whose id matches, then collect the
        // ones after it.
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
                        // Matching uses video id, not object identity, so a different item object
                        // with the same id also counts as the clicked video.
                        if (((VideoInfo) videoItem.getData()).getVideoId() == ((VideoInfo) firstPlayVideo.getData()).getVideoId()) {
                            gotCurrent = true;
                        }
                    }
                }
            }
        }

        // Second pass starts again from the top and adds every other video not yet present.
        // Example: videos A, B, C, D with C clicked gives D from the first pass and then A, B, for
        // a result of D, A, B.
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

        // If nothing was found, for example when the list holds only the clicked video, the
        // fallback takes the first PAGE_SIZE VideoListItem models of any type, which can include
        // the clicked video itself.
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

    // Groups video items into rows of two, filling an incomplete last row first.
    @Override
    protected void appendItems(List<BaseVO> viewObjects, List<BaseModel> itemList, boolean isMerge) {
        // A null itemList leaves viewObjects unchanged.
        if (itemList != null) {
            int start = 0;
            // If the last view object is a BaseModelListVO with fewer than two items, new videos
            // fill it first; start then points past the item that completed it.
            if (viewObjects.size() > 0) {
                BaseVO lastVO = viewObjects.get(viewObjects.size() - 1);
                if (lastVO instanceof BaseModelListVO) {
                    BaseModelListVO baseModelListVO = (BaseModelListVO) lastVO;
                    if (baseModelListVO.getItemList().size() < 2) {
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

            // A leftover odd video becomes a one-item row that the next call can fill. Example: 5
            // videos make rows of 2, 2 and 1.
            if (twoItemList.size() != 0) {
                BaseModelListVO baseModelListVO = new BaseModelListVO(ROW_VIEW_TYPE);
                baseModelListVO.setItemList(twoItemList);
                twoItemList.clear();
                toAddedList.add(baseModelListVO);
            }

            viewObjects.addAll(toAddedList);
        }

    }
}
