/*
 * Shows one kind of favorite, books or stories, as a paged list of three-item rows, with an edit
 * mode for deleting entries. The kind arrives through setParams as PAGE_BOOK or PAGE_STORY.
 * initView sets the title, adds the edit button and binds the adapter, then loadData wraps the
 * matching request in a CachedRequestLoader given to setDataModel. Each page the loader delivers
 * reaches appendVOs, which turns it into rows and, for stories, extends the playlist. A delete tap
 * posts an ItemEvent that this fragment's own listener turns into a server call and a local
 * removal, redrawn through refreshItems.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.main.common.CachedRequestLoader;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.event.ItemEvent;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.activity.StoryCollectionActivity;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.viewholder.FooterViewHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListFragment extends DataListFragment2 {
    /**
     * These are the values FavoriteFragment passes to setParams to pick the page.
     */
    public static final int PAGE_BOOK = 1;
    public static final int PAGE_STORY = 2;

    /**
     * View-type keys for initEditButton's type map. LOAD_COLLECTION maps to a separator holder and
     * VIEW_TYPE_EMPTY to a footer holder.
     */
    static final int LOAD_BOOK = 1;
    static final int LOAD_STORY = 2;
    static final int LOAD_COLLECTION = 3;

    static final int VIEW_TYPE_EMPTY = 4;

    BookApi.BookListRequest bookRequest;
    ApiClient.StoryListRequest storyRequest;
    /**
     * Null until loadData runs. appendVOs and refreshItems read its data holder.
     */
    CachedRequestLoader pager;

    MultiTypeAdapter adapter;
    /**
     * Assigned in appendVOs to the loader's own list. Removals in the delete listener therefore
     * change the loader's data directly.
     */
    List<BaseModel> items;

    /**
     * Passed into every row appendVOs builds and flipped by the edit button.
     */
    boolean editMode = false;

    /**
     * Stays 0 unless setParams receives an Integer.
     */
    int contentType;


    /**
     * Playlist for ListenActivity. It holds the stories of every page appended since the first.
     */
    List<com.caldevio.core.model.StoryInfo> storyInfos = new ArrayList<>();


    public FavoriteListFragment() {
        super(3, "", null);
    }

    @Override
    public void setParams(Object params) {
        // Anything that is not an Integer leaves contentType unchanged.
        if (params != null && params instanceof Integer) {
            contentType = (Integer) params;
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setPageBackground(R.drawable.bg_login);
        // initEditButton also binds the adapter, so it runs before loadData sets the data model.
        initEditButton();
        // Any value other than PAGE_BOOK gets the story title.
        if (contentType == PAGE_BOOK) {
            setTitle("收藏的绘本");
        } else {
            setTitle("收藏的听书");
        }
        loadData();
        // Delete flow: onItemAction posts an ItemEvent, which is handled here. Books and stories
        // leave the local list only when the server accepts the delete. FavoriteService is updated
        // only on success, and failures are ignored.
        EventCenter.subscribe(this, new EventListener() {
            public void onEvent(ItemEvent event) {
                if (event.getItem() instanceof BookInfo) {
                    final BookInfo book = (BookInfo) event.getItem();
                    BookApi.changeFavorite(book.getBookId(), 1, 2).post(new ApiRequests.RequestCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ((FavoriteService) ServiceProxyFactory.getProxy().getService("favorite_service")).removeBookId(book.getBookId());
                            // remove matches by equals. If the event's item is not in the loader's
                            // list, the list is redrawn unchanged.
                            items.remove(book);
                            refreshItems(items);
                        }
                        @Override
                        public void onFailure(int errorCode, String message) {}
                    });
                    return;
                } else if (event.getItem() instanceof StoryInfo) {
                    final StoryInfo story = (StoryInfo) event.getItem();
                    ApiClient.changeFavorite(story.getStoryId(), 2, story.getVersion()).post(new ApiRequests.RequestCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ((FavoriteService) ServiceProxyFactory.getProxy().getService("favorite_service")).removeStoryId(story.getStoryId());
                            items.remove(story);
                            refreshItems(items);
                        }
                        @Override
                        public void onFailure(int errorCode, String message) {}
                    });
                    return;
                }

                // Runs only for items that are neither BookInfo nor StoryInfo; they skip the
                // server call but are still removed from the list.
                items.remove(event.getItem());
                refreshItems(items);
            }
        }).start();
    }

    void initEditButton() {
        // The button is built in code and appended to the inherited titleBarLayout. Sizes are dp
        // converted to pixels.
        final TextView editButton = new TextView(getHostContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = DensityUtils.dpToPx(8);
        editButton.setLayoutParams(layoutParams);
        editButton.setGravity(Gravity.CENTER);
        editButton.setBackgroundResource(R.drawable.bg_edit);
        editButton.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), DensityUtils.dpToPx(5));
        editButton.setText("编辑");
        editButton.setTextColor(0xffffffff);
        // The size is given in pixels after dp conversion, so it scales with density the same way
        // as the margin and padding.
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(14));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the action the next tap performs. Each toggle logs a habit event
                // for the mode being left.
                if (editMode) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_favorite_page_complete", SessionUtils.getSessionId()));
                    editButton.setText("编辑");
                } else {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_favorite_page_edit", SessionUtils.getSessionId()));
                    editButton.setText("完成");
                }
                // appendVOs passes editMode into every row it builds, so the flag is flipped
                // before refreshItems redraws.
                editMode = !editMode;
                refreshItems(items);
            }
        });
        titleBarLayout.addView(editButton);

        Map typeMap = new HashMap<>();
        // Row types for the two shelves, plus the separator and footer types that appendVOs emits.
        typeMap.put(LOAD_BOOK, BookShelfAdapter.class);
        typeMap.put(LOAD_STORY, StoryShelfAdapter.class);
        typeMap.put(LOAD_COLLECTION, SeparatorViewHolder.class);
        typeMap.put(VIEW_TYPE_EMPTY, FooterViewHolder.class);
        adapter = new MultiTypeAdapter(this, typeMap);
        bindAdapter(adapter);

    }


    void loadData() {
        // The request is rebuilt on each call. If contentType is neither page value, no new loader
        // is made.
        if (contentType == PAGE_BOOK) {
            bookRequest = new BookApi.BookListRequest("favorite", "getList.json", 1);
            pager = new CachedRequestLoader(bookRequest, 200);
        } else if (contentType == PAGE_STORY) {
            storyRequest = new ApiClient.StoryListRequest("favorite", "getStory2List.json");
            pager = new CachedRequestLoader(storyRequest, 200);
        }
        setDataModel(pager);
    }
    /**
     * Same dispatch by runtime class as in FavoriteFragment, with no id -1 cell here. Stories open
     * ListenActivity with the accumulated playlist.
     */
    ItemClickCallback itemCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object item) {
            if (item != null) {
                if (item instanceof BookInfo) {
                    BookInfo book = (BookInfo) item;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(book.getBookId() + "," + book.getName(), "user_favorite_page_book", SessionUtils.getSessionId()));
                    PlaybackActivity.start(getHostContext(), book.getBookId(), book.getExtFlag(), book.getVersion());
                } else if (item instanceof BookCollectionInfo) {
                    BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) item;
                    BookCollectionActivity.start(getHostContext(), bookCollectionInfo.getCollectId());
                } else if (item instanceof com.caldevio.kada.main.model.StoryInfo) {
                    com.caldevio.kada.main.model.StoryInfo story = (com.caldevio.kada.main.model.StoryInfo) item;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(story.getStoryId() + "," + story.getName(), "user_favorite_page_story", SessionUtils.getSessionId()));
                    ListenActivity.start(getHostContext(), story.getStoryId(),storyInfos);
                } else if (item instanceof StoryCollectionInfo) {
                    StoryCollectionInfo collectionInfo = (StoryCollectionInfo) item;
                    if (collectionInfo.getType()== 4){
                        FragmentNavigator.replaceFragment(StoryCollectionFragment.class, collectionInfo.getCollectId(), true);
                    }else {
                        StoryCollectionActivity.start(FavoriteListFragment.this.getHostContext(), collectionInfo.getCollectId());
                    }
                }
            }
        }

        @Override
        public void onItemAction(int action, Object item) {
            if (action == R.id.delete && item != null && item instanceof BaseModel) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_favorite_page_delete", SessionUtils.getSessionId()));
                EventCenter.post(new ItemEvent((BaseModel) item));

            }
        }
    };

    @Override
    protected void appendVOs(List<BaseVO> dest, List<BaseModel> page, boolean isFirstPage) {
        if (isFirstPage) {
            // The first page always starts with a separator. If it is empty, two rows with null
            // items follow.
            dest.add(new BaseModelVO(null, LOAD_COLLECTION));
            if (page == null || page.size() == 0) {
                dest.add(new BookShelfAdapter.Row(editMode, null, LOAD_BOOK));
                dest.add(new BookShelfAdapter.Row(editMode, null, LOAD_BOOK));
            }
        }

        // A footer is added only for an empty page after the first, which ends the list.
        if (!isFirstPage && (page == null || page.size() == 0)) {
            dest.add(new BaseModelVO(null, VIEW_TYPE_EMPTY));
        }

        // Re-read on every page so that items always points at the loader's full list.
        items = pager.getDataHolder().getList();

        if (page != null && page.size() != 0) {
            List<BaseVO> data = new ArrayList<>();
            List<BaseModel> temp = new ArrayList<>();
            if (contentType == PAGE_BOOK) {
                for (int index = 0; index < page.size(); index++) {
                    temp.add(page.get(index));
                    // Three items per row. For example, a page of 7 gives rows of 3, 3 and 1, and
                    // the buffer is cleared after each row.
                    if (temp.size() >= 3) {
                        BookShelfAdapter.Row vo = new BookShelfAdapter.Row(editMode, temp, LOAD_BOOK);
                        vo.setCallback(itemCallback);
                        data.add(vo);
                        temp.clear();
                    }
                }
                if (temp.size() > 0) {
                    BookShelfAdapter.Row vo = new BookShelfAdapter.Row(editMode, temp, LOAD_BOOK);
                    vo.setCallback(itemCallback);
                    data.add(vo);
                    temp.clear();
                }
            } else if (contentType == PAGE_STORY) {
                for (int index = 0; index < page.size(); index++) {
                    temp.add(page.get(index));
                    if (temp.size() >= 3) {
                        StoryShelfAdapter.Row vo = new StoryShelfAdapter.Row(editMode, temp, LOAD_STORY);
                        vo.setCallback(itemCallback);
                        data.add(vo);
                        temp.clear();
                    }
                }
                if (temp.size() > 0) {
                    StoryShelfAdapter.Row vo = new StoryShelfAdapter.Row(editMode, temp, LOAD_STORY);
                    vo.setCallback(itemCallback);
                    data.add(vo);
                    temp.clear();
                }

                // 创建播放器列表
                if(page.size()>0){
                    // Replaced on the first page and extended by later pages.
                    if (isFirstPage) {
                        storyInfos.clear();
                    }
                    for(int index=0;index<page.size();index++){
                        storyInfos.add(com.caldevio.core.model.StoryInfo.fromModel(page.get(index)));
                    }
                }
            }
            // Rows are appended after any first-page separator, so multi-page results grow in
            // order.
            dest.addAll(data);
        }
    }

    void refreshItems(List<BaseModel> items) {
        // hasMore is read before setDataList and written back after. Replacing the list therefore
        // leaves the loader's paging state as it was.
        boolean loadMore = pager.getDataHolder().hasMore();
        setDataList(items);
        pager.getDataHolder().setHasMore(loadMore);
    }

}
