/*
 * Lists the user's subscribed stories three to a row and drives the host's back-to-top button from
 * the scrolling. The list's position is kept as a running pixel count built from scroll deltas.
 * Crossing one screen height, in either direction, tells the host to show or hide the button.
 * scrollToTop sets backingToTop and scrolls up; once the list is idle at the top, the host is
 * asked to animate. The host then calls onFabAnimationEnd to clear the flag. While the flag is
 * set, crossings are recorded but not reported. A drag by the user ends that mode early.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.RecyclerDataListNoTitleFragment;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.model.SubscribeStoryInfo;
import com.caldevio.kada.main.viewholders.StoryListViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscribed tab of the story home: the user's subscribed stories, three to a row. Once the list
 * is scrolled down more than a screen, the host is told to show its back-to-top button, and it
 * plays its animation when scrollToTop has brought the list back up.
 */
public class TestFragment extends RecyclerDataListNoTitleFragment {

    /**
     * What the host does with its back-to-top button.
     */
    public interface ScrollListener {
        void onShowFab();

        void onHideFab();

        void onBackTopAnimate();
    }

    /**
     * May be null; every call to it is checked first.
     */
    ScrollListener scrollListener;
    /** Distance scrolled from the top of the list, in pixels. */
    int scrolledY;
    /**
     * True while scrolledY is more than a screen height. The host hears only when this value
     * changes.
     */
    boolean scrolledDown;
    /** Set by scrollToTop until the host's animation has ended. */
    boolean backingToTop;
    /**
     * The request in flight. It is cancelled before a new one replaces it and when the view is
     * destroyed.
     */
    API.UrlAPI subscribeApi;

    public TestFragment() {
        super(1, "", null);
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setContainerColor(this.getResources().getColor(R.color.white));

        Map<Integer, Class<?>> viewTypeMap = new HashMap<>();
        // The same row type is given to every row that showSubscribeList builds, so each row is
        // drawn by StoryListViewHolder.
        viewTypeMap.put(ViewTypes.View_Type_DataList_StoryList.getId(), StoryListViewHolder.class);
        this.onArgumentsSet(new MultiTypeAdapter(this, viewTypeMap));

        getListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The count cannot drop below 0. For example, at 50 a scroll of dy = -80 gives 0,
                // not -30.
                scrolledY = Math.max(0, scrolledY + dy);
                // For example, with a screen 1920 pixels high, scrolledY = 2000 counts as scrolled
                // down and 1900 does not.
                boolean down = scrolledY > LocalDisplay.screenHeightPixels();
                // The host is called only when the threshold is crossed, not on every scroll step.
                if (down != scrolledDown) {
                    scrolledDown = down;
                    // During a back-to-top scroll, scrolledDown still follows the list, but the
                    // button is left to the host's animation.
                    if (scrollListener != null && !backingToTop) {
                        if (down) {
                            scrollListener.onShowFab();
                        } else {
                            scrollListener.onHideFab();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A drag ends the back-to-top mode. The button is then set to match scrolledDown,
                // because crossings during the mode were not reported.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && backingToTop) {
                    backingToTop = false;
                    if (scrollListener != null) {
                        if (scrolledDown) {
                            scrollListener.onShowFab();
                        } else {
                            scrollListener.onHideFab();
                        }
                    }
                    return;
                }
                // The list has come to rest with nothing above it. The estimate is set to exactly
                // 0 before the host animates. backingToTop stays set until onFabAnimationEnd.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && backingToTop
                        && !recyclerView.canScrollVertically(-1)) {
                    scrolledY = 0;
                    scrolledDown = false;
                    if (scrollListener != null) {
                        scrollListener.onBackTopAnimate();
                    }
                }
            }
        });

        loadSubscribeList();
    }

    @Override
    protected void refreshData() {
        loadSubscribeList();
    }

    void loadSubscribeList() {
        if (subscribeApi != null) {
            subscribeApi.cancel();
        }
        subscribeApi = StoryAPI.storyAPI_subscribeList();
        // showSubscribeList can run twice, once with the cached answer and once with the network
        // answer. The second call replaces the rows.
        subscribeApi.get(new API.CachedResponseHandler<SubscribeStoryInfo>() {
            @Override
            public void onFirstLoadFromCache(SubscribeStoryInfo response) {
                showSubscribeList(response);
            }

            @Override
            public void onSuccess(SubscribeStoryInfo response) {
                showSubscribeList(response);
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure leaves in place whatever rows the cache has already shown.
                onLoadError(true, code, message);
            }
        });
    }

    /**
     * The subscribed stories in rows of three.
     */
    void showSubscribeList(SubscribeStoryInfo info) {
        List<BaseModel> rows = new ArrayList<>();
        if (info != null && info.getSubscribeList() != null) {
            List<StoryListItem> items = info.getSubscribeList();
            // Seven items, for example, make rows [0,3), [3,6) and [6,7); the last row holds one
            // story.
            for (int i = 0; i < items.size(); i += 3) {
                // subList is a view of the source list, so each row is copied into a list of its
                // own.
                List<BaseModel> row = new ArrayList<BaseModel>(items.subList(i, Math.min(i + 3, items.size())));
                rows.add(new BaseModelListVO(ViewTypes.View_Type_DataList_StoryList, row));
            }
        }
        // A null answer or a null subscribe list gives an empty list.
        setData(rows);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public boolean isScrolledDown() {
        return scrolledDown;
    }

    /**
     * Scrolls the list back to its first row; the host animates its button once it is there.
     */
    public void scrollToTop() {
        // Before the view exists, or after it is gone, there is no list and nothing happens.
        if (getListView() == null) {
            return;
        }
        backingToTop = true;
        // Already at the top, the list would not scroll, so no idle event would come. The
        // animation is therefore asked for right away.
        if (!getListView().canScrollVertically(-1)) {
            scrolledY = 0;
            scrolledDown = false;
            if (scrollListener != null) {
                scrollListener.onBackTopAnimate();
            }
            return;
        }
        // The rest happens in onScrollStateChanged, when the scroll comes to rest at the top.
        getListView().smoothScrollToPosition(0);
    }

    /**
     * The host's back-to-top animation has ended; the button follows the scrolling again.
     */
    public void onFabAnimationEnd() {
        backingToTop = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscribeApi != null) {
            subscribeApi.cancel();
            subscribeApi = null;
        }
    }
}
