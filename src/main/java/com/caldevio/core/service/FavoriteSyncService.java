/*
 * Keeps in-memory lists of the user's favorite book and story ids, refilled from the server and
 * edited locally through the add, remove and is methods. The constructor registers the instance
 * with the default EventBus so the onEvent methods receive events. An AwardEvent or NameHolder
 * event schedules a refetch one second later on the service handler. A secondary FlagEvent
 * refetches at once, but only while sync is not done and the auth_service proxy reports syncing.
 * syncFavorites cancels earlier requests, clears both lists and issues two list requests whose
 * callbacks append ids as results arrive, so the lists are empty or partial until both respond.
 * recycle unregisters the instance and cancels the requests.
 */
package com.caldevio.core.service;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.api.ResultList;
import com.caldevio.kada.api.StoryApi;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.events.NameHolder;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FavoriteSyncService extends HandlerService {
    BookApi.MixedBookListRequest bookRequest;
    StoryApi.MixedStoryListRequest storyRequest;
    List<Integer> favoriteBookIds = new ArrayList<Integer>();
    List<Integer> favoriteStoryIds = new ArrayList<Integer>();
    public FavoriteSyncService(){
        EventBus.getDefault().register(this);
    }

    public void onEvent(FlagEvent event){
        // The auth_service proxy is cast to AwardService to ask whether it is syncing; all three
        // conditions must hold before a refetch.
        if(event.secondary && !isSyncedWithServerDone() && ((AwardService)ProxyRegistry.getDefault().getProxy("auth_service")).isSyncing()){
            syncFavorites();
        }
    }

    public void onEvent(AwardService.AwardEvent event){
        // The done flag is reset before refetching so the sync counts as pending again while the
        // new lists load.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                syncFavorites();
            }
        },1000);

    }
    public void onEvent(NameHolder name){
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                syncFavorites();
            }
        },1000);
    }
    @Override
    public void recycle(){
        super.recycle();
        EventBus.getDefault().unregister(this);
        // Each pending request is cancelled and its field nulled, so a second recycle does not
        // cancel it again.
        if(bookRequest != null){
            bookRequest.cancel();
            bookRequest = null;
        }
        if(storyRequest != null){
            storyRequest.cancel();
            storyRequest = null;
        }
    }

    protected void syncFavorites(){
        if(NetworkUtils.isNetworkAvailable()){

            // Earlier requests are cancelled before their fields are overwritten below; otherwise
            // recycle could no longer reach them.
            if(bookRequest != null){
                bookRequest.cancel();
            }
            if(storyRequest != null){
                storyRequest.cancel();
            }
            // Clearing here drops any ids added locally before this point, and a failed request
            // leaves its list empty.
            favoriteBookIds.clear();
            favoriteStoryIds.clear();

            bookRequest = new BookApi.MixedBookListRequest("favorite", "getBook2List.json");
            storyRequest = new StoryApi.MixedStoryListRequest("favorite","getStory2List.json");

            // Both requests share this map: page 1 with page size 20000, so all favorites are
            // expected in a single page.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pagingNumber", String.valueOf(1));
            params.put("pagingSize", String.valueOf(20000));

            bookRequest.setParams(params);
            bookRequest.execute(new API.ResponseCallback() {
                @Override
                public void onSuccess(Object resultObject) {
                    handleBookList((ResultList<BaseModel>) resultObject);
                }

                public void handleBookList(ResultList<BaseModel> list) {
                    // Items that are not BookInfo are skipped, and each id is narrowed to int by
                    // the cast. Ids are appended without the duplicate check that addFavoriteBook
                    // makes.
                    if (list != null && (list.getItems()) != null) {
                        LogHelper.debug("favorflag", "" + (list.getItems()));
                        for (int i = 0; i < list.getItems().size(); i++) {
                            if (list.getItems().get(i) instanceof BookInfo) {
                                favoriteBookIds.add((int) ((BookInfo) list.getItems().get(i)).getId());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });


            storyRequest.setParams(params);
            storyRequest.execute(new API.ResponseCallback() {
                @Override
                public void onSuccess(Object resultObject) {
                    handleStoryList((ResultList<BaseModel>) resultObject);
                }

                public void handleStoryList(ResultList<BaseModel> list) {
                    if (list != null && (list.getItems()) != null) {
                        for (int i = 0; i < list.getItems().size(); i++) {
                            // Same filtering as the book list, keeping only StoryInfo items.
                            if (list.getItems().get(i) instanceof StoryInfo) {
                                favoriteStoryIds.add((int) ((StoryInfo) list.getItems().get(i)).getId());
                            }
                        }
                    }

                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
    }

    public boolean isBookFavorite(int id){
        // The int is boxed to Integer and matched by equals.
        return favoriteBookIds.contains(id);
    }
    public void addFavoriteBook(int id){
        if(!favoriteBookIds.contains(id)){
            favoriteBookIds.add(id);
        }
    }
    public void removeFavoriteBook(int id){
        if(favoriteBookIds.contains(id)){
            // The element is removed through its index from indexOf. Passing id to remove directly
            // would select the int index overload. Only the first matching entry is removed.
            favoriteBookIds.remove(favoriteBookIds.indexOf(id));
        }
    }
    public boolean isStoryFavorite(int id){
        return favoriteStoryIds.contains(id);
    }
    public void addFavoriteStory(int id){
        if(!favoriteStoryIds.contains(id)){
            favoriteStoryIds.add(id);
        }
    }
    public void removeFavoriteStory(int id){
        if(favoriteStoryIds.contains(id)){
            // Same index-based removal as removeFavoriteBook.
            favoriteStoryIds.remove(favoriteStoryIds.indexOf(id));
        }
    }
}
