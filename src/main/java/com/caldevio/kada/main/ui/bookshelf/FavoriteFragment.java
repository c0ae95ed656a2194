/*
 * Builds the bookshelf's favorites summary: two sections, each a header with a "more" action
 * followed by up to eleven favorites laid out four to a row. initView creates both list requests,
 * binds a MultiTypeAdapter keyed by the TYPE_ constants, starts loadFavorites and subscribes to
 * ItemEvents. Each successful response refills one list field and rebuilds the whole screen
 * through buildItems. Until the other response arrives, the other list keeps its previous
 * contents. itemCallback handles taps on row items and opens the player, the listen screen, a
 * collection, or FavoriteListFragment on the matching page.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.api.PagedList;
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
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteFragment extends DataListFragment2 {
    /**
     * Both requests are created in initView and reused by every loadFavorites call. bookRequest's
     * items land in storyList, and storyRequest's items land in bookList.
     */
    BookApi.BookListRequest bookRequest;
    ApiClient.StoryListRequest storyRequest;
    /**
     * View-type keys. They are used both in initAdapter's type map and in the VOs buildItems
     * emits, so each value must map to one view holder.
     */
    public static final int TYPE_HEADER = 1;

    static final int TYPE_SPACER = 2;
    static final int TYPE_BOOK_ROW = 3;
    static final int TYPE_STORY_ROW = 4;
    static final int TYPE_SEPARATOR=5;
    static  final int TYPE_FOOTER=6;

    /**
     * Playlist handed to ListenActivity. It is built from bookList in buildItems.
     */
    List<com.caldevio.core.model.StoryInfo> storyInfos = new ArrayList<>();


    MultiTypeAdapter adapter;

    /**
     * Filled by storyRequest and drawn as the TYPE_STORY_ROW section; storyList is filled by
     * bookRequest and drawn as the TYPE_BOOK_ROW section.
     */
    List<BaseModel> bookList = new ArrayList<>();
    List<BaseModel> storyList = new ArrayList<>();

    public FavoriteFragment() {
        super(0, "", null);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The requests must exist before loadFavorites, which sets their params and loads them.
        bookRequest = new BookApi.BookListRequest("favorite", "getList.json", 1);
        storyRequest = new ApiClient.StoryListRequest("favorite", "getStory2List.json");
        initAdapter();
        loadFavorites();
        // Local removal only, with no server call. bookList is checked first, the match uses
        // contains/remove, and the whole screen is rebuilt from both lists.
        EventCenter.subscribe(this, new EventListener() {
            public void onEvent(ItemEvent event) {
                if(bookList.contains(event.getItem())){
                    bookList.remove(event.getItem());
                    buildItems(storyList,bookList);
                }else if(storyList.contains(event.getItem())){
                    storyList.remove(event.getItem());
                    buildItems(storyList,bookList);
                }
            }
        }).start();
    }

    void initAdapter() {
        setListStyle(0);
        // Raw map from view type to holder class. buildItems emits all six TYPE_ values, so each
        // needs an entry here.
        Map typeMap = new HashMap<>();

        typeMap.put(TYPE_HEADER, DownloadBookHeaderItem.class);
        typeMap.put(TYPE_SPACER, SpacerViewHolder.class);
        typeMap.put(TYPE_BOOK_ROW, BookRowViewHolder.class);
        typeMap.put(TYPE_STORY_ROW, StoryRowViewHolder.class);
        typeMap.put(TYPE_SEPARATOR, SeparatorViewHolder.class);
        typeMap.put(TYPE_FOOTER,FooterViewHolder.class);
        adapter = new MultiTypeAdapter(this, typeMap);
        bindAdapter(adapter);
    }

    @Override
    protected void onReload() {
        // A reload refetches both lists from page 1.
        loadFavorites();
    }

    void loadFavorites() {
        // One map is shared by both requests: page 1, size 200. At most 200 favorites of each kind
        // are fetched, and only the first eleven of each are shown.
        HashMap<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("pagingNumber", "1");
        requestParam.put("pagingSize", "200");
        bookRequest.setParams(requestParam);
        // The two loads start one after the other without waiting. Either response may arrive
        // first, and each redraws on its own.
        bookRequest.load(new ApiRequests.RequestCallback<PagedList<BaseModel>>() {
            @Override
            public void onSuccess(PagedList<BaseModel> result) {
                // A null result or null item list leaves storyList as it was but still redraws.
                if (result != null && result.getItems() != null) {
                    storyList.clear();
                    storyList.addAll(result.getItems());
                    buildItems(storyList, bookList);
                } else {
                    buildItems(storyList, bookList);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Each request reports its own failure. The other request's success can still
                // redraw the screen afterwards.
                handleError(true, errorCode, message);
            }
        });
        storyRequest.setParams(requestParam);
        storyRequest.load(new ApiRequests.RequestCallback<PagedList<BaseModel>>() {
            @Override
            public void onSuccess(PagedList<BaseModel> result) {
                if (result != null && result.getItems() != null) {
                    bookList.clear();
                    bookList.addAll(result.getItems());
                    buildItems(storyList, bookList);
                } else {
                    buildItems(storyList, bookList);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                handleError(true, errorCode, message);
            }
        });
    }


    /**
     * The parameters shadow the fields of the same names and are always passed those fields. Order
     * of entries: separator, header, rows, spacer, separator, header, rows, spacer, footer.
     */
    void buildItems(List<BaseModel> storyList, List<BaseModel> bookList){
            List<BaseModel> data=new ArrayList<>();
            data.add(new BaseModelVO(null,TYPE_SEPARATOR));
            // Only R.id.more is handled: it logs a habit event and opens FavoriteListFragment on
            // PAGE_BOOK. Other actions do nothing.
            data.add(new DownloadBookHeaderItem.Header(TYPE_HEADER).setCallback(new ItemClickCallback() {
                @Override
                public void onItemAction(int action) {
                    if(action== R.id.more){
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_favorite_book_more", SessionUtils.getSessionId()));
                        FragmentNavigator.startFragment(FavoriteListFragment.class, FavoriteListFragment.PAGE_BOOK, true);
                    }
                }
            }));
            List<BaseModel> items=new ArrayList<>();
            // An empty or null list still yields two rows, each with a null item list and no
            // callback.
            if(storyList==null||storyList.size()==0){
                BaseModelListVO vo = new BaseModelListVO(TYPE_BOOK_ROW);
                vo.setItemList(null);
                data.add(vo);
                BaseModelListVO voo = new BaseModelListVO(TYPE_BOOK_ROW);
                voo.setItemList(null);
                data.add(voo);
            }else {
                // Capped at eleven. For example, 30 favorites give length 11, and 6 give length 6.
                int length=0;
                if(storyList.size()>=11){
                    length=11;
                }else {
                    length=storyList.size();
                }
                for(int index=0;index<length;index++){
                    items.add(storyList.get(index));
                    // Every fourth item closes a row. The shared items buffer is cleared after
                    // each row.
                    if(items.size()>=4){
                        BaseModelListVO vo = new BaseModelListVO(TYPE_BOOK_ROW);
                        vo.setCallback(itemCallback);
                        vo.setItemList(items);
                        data.add(vo);
                        items.clear();
                    }
                }
                // With length 11 the split is 4+4+3, so the last row always gets a BookInfo with
                // id -1 as a fourth cell, and itemCallback opens the full list for it. With 6
                // items the rows are 4 and 2, with no extra cell. With 8, there are two full rows
                // and this block is skipped.
                if(items.size()>0){
                    // id 为 -1 的条目作为“更多”入口
                    if(length==11){
                        BookInfo book=new BookInfo();
                        book.setBookId(-1);
                        items.add(book);
                    }
                    BaseModelListVO vo = new BaseModelListVO(TYPE_BOOK_ROW);
                    vo.setCallback(itemCallback);
                    vo.setItemList(items);
                    data.add(vo);
                    items.clear();
                }
            }
            data.add(new BaseModelVO(null,TYPE_SPACER));
            data.add(new BaseModelVO(null,TYPE_SEPARATOR));
            data.add(new DownloadBookHeaderItem.Header(2).setCallback(new ItemClickCallback() {
                @Override
                public void onItemAction(int action) {
                    if(action== R.id.more){
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_favorite_story_more", SessionUtils.getSessionId()));
                        FragmentNavigator.startFragment(FavoriteListFragment.class, FavoriteListFragment.PAGE_STORY, true);
                    }
                }
            }));
            // Same layout rules as the first section, but with TYPE_STORY_ROW rows and a StoryInfo
            // with id -1 as the extra cell.
            if(bookList==null||bookList.size()==0){
                BaseModelListVO vo = new BaseModelListVO(TYPE_STORY_ROW);
                vo.setItemList(null);
                data.add(vo);
                BaseModelListVO voo = new BaseModelListVO(TYPE_STORY_ROW);
                voo.setItemList(null);
                data.add(voo);
            }else {
                int length=0;
                if(bookList.size()>=11){
                    length=11;
                }else {
                    length=bookList.size();
                }
                for(int index=0;index<length;index++){
                    items.add(bookList.get(index));
                    if(items.size()>=4){
                        BaseModelListVO vo = new BaseModelListVO(TYPE_STORY_ROW);
                        vo.setCallback(itemCallback);
                        vo.setItemList(items);
                        data.add(vo);
                        items.clear();
                    }
                }
                if(items.size()>0){
                    if(length==11){
                        StoryInfo book=new StoryInfo();
                        book.setStoryId(-1);
                        items.add(book);
                    }
                    BaseModelListVO vo = new BaseModelListVO(TYPE_STORY_ROW);
                    vo.setCallback(itemCallback);
                    vo.setItemList(items);
                    data.add(vo);
                    items.clear();
                }
            }
            data.add(new BaseModelVO(null,TYPE_SPACER));
            // The footer closes the list after the second section's spacer.
            data.add(new BaseModelVO(null,TYPE_FOOTER));
            setDataList(data);
            // 创建播放器列表
            if(bookList!=null&&bookList.size()>0){
                // Built from all of bookList, not only the eleven shown, so ListenActivity gets
                // every fetched entry. When bookList is empty this is skipped and the previous
                // playlist stays.
                storyInfos.clear();
                for(int index=0;index<bookList.size();index++){
                    storyInfos.add(com.caldevio.core.model.StoryInfo.fromModel(bookList.get(index)));
                }
            }
        }




    /**
     * A field initializer, so it exists before initView first calls buildItems. Taps are routed by
     * the item's runtime class, and null taps are ignored.
     */
    ItemClickCallback itemCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object item) {
            if (item != null) {
                if (item instanceof BookInfo) {
                    BookInfo book = (BookInfo) item;
                    // Logged as "id,name" before the -1 check, so tapping the extra cell logs this
                    // event with id -1 and then also the "more" event.
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(book.getBookId() + "," + book.getName(), "user_bookshelf_page_favorite_book", SessionUtils.getSessionId()));
                    if (book.getBookId() == -1) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_favorite_book_more", SessionUtils.getSessionId()));
                        FragmentNavigator.startFragment(FavoriteListFragment.class, FavoriteListFragment.PAGE_BOOK, true);
                    } else {
                        PlaybackActivity.start(getHostContext(), book.getBookId(), book.getExtFlag(), book.getVersion());
                    }
                }else if(item instanceof BookCollectionInfo){
                    BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) item;
                    BookCollectionActivity.start(getHostContext(), bookCollectionInfo.getCollectId());
                }else if(item instanceof StoryInfo){
                    com.caldevio.kada.main.model.StoryInfo story = (com.caldevio.kada.main.model.StoryInfo) item;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(story.getStoryId() + "," + story.getName(), "user_bookshelf_page_favorite_story", SessionUtils.getSessionId()));
                    if (story.getStoryId() == -1) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_favorite_story_more", SessionUtils.getSessionId()));
                        FragmentNavigator.startFragment(FavoriteListFragment.class, FavoriteListFragment.PAGE_STORY, true);
                    } else {
                        // The tapped id plus the whole storyInfos playlist. The playlist may be
                        // from an earlier build if bookList has since emptied.
                        ListenActivity.start(getHostContext(), story.getStoryId(),storyInfos);
                    }
                }else if (item instanceof StoryCollectionInfo) {
                    StoryCollectionInfo collectionInfo = (StoryCollectionInfo) item;
                    // Collections whose getType() is 4 replace the current fragment with
                    // StoryCollectionFragment. Every other type launches StoryCollectionActivity.
                    if (collectionInfo.getType()== 4){
                        FragmentNavigator.replaceFragment(StoryCollectionFragment.class, collectionInfo.getCollectId(), true);
                    }else {
                        StoryCollectionActivity.start(FavoriteFragment.this.getHostContext(), collectionInfo.getCollectId());
                    }
                }
            }
        }


    };


}
