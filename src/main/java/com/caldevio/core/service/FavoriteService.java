/*
 * Keeps in-memory lists of favorited book and story ids and refills them from the server. The
 * constructor registers the instance on the default EventBus, so connectivity, authorization and
 * login events lead to doSyncWithServer. That method cancels pending fetches, empties both lists
 * and requests page 1 of up to 20000 favorites of each kind, and the success callbacks then append
 * the ids. The add, remove and lookup methods edit the same two lists, so local edits made before
 * a sync starts are discarded when it clears them. recycle unregisters the instance and cancels
 * both requests.
 */
package com.caldevio.core.service;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteService extends BaseService {

    /**
     * Ids are stored as Long, so contains and indexOf with a long argument box it to Long and
     * match by value.
     */
    List<Long> bookIdList = new ArrayList<>();
    List<Long> storyIdList = new ArrayList<>();
    /**
     * Kept so a later sync or recycle can cancel a request still in flight; recycle also nulls
     * both fields.
     */
    BookAPI.PaginationCollectionListAPI bookApi;
    StoryAPI.PaginationCollectionListAPI storyApi;

    public FavoriteService() {
        EventBus.getDefault().register(this);
    }

    public void onEvent(ConnectivityChangedEvent event) {
        // Syncs only on a Wi-Fi connection and only while the synced flag is false; a mobile
        // connection never starts a sync here.
        if (event.isConnectedWifi && !isSyncedWithServerDone()) {
            // Skips the sync when the auth service reports no authorized user.
            AuthService authService = (AuthService) ServiceProxyFactory.getProxy().getService("auth_service");
            if (authService.isAuthorized()) {
                doSyncWithServer();
            }
        }
    }

    public void onEvent(AuthService.AuthorizedSuccessEvent event) {
        // After a 1000 ms delay on the service handler, clears the synced flag and then refetches
        // both lists.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setSyncedWithServerDone(false);
                doSyncWithServer();
            }
        }, 1000);

    }

    public void onEvent(LoginEvent event){
        // Same delayed flag reset and refetch as for the authorization event.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setSyncedWithServerDone(false);
                doSyncWithServer();
            }
        }, 1000);
    }


    @Override
    public void recycle() {
        super.recycle();
        // Unregistering before cancelling stops further events from starting a new sync during
        // teardown.
        EventBus.getDefault().unregister(this);
        if (bookApi != null) {
            bookApi.cancel();
            bookApi = null;
        }
        if (storyApi != null) {
            storyApi.cancel();
            storyApi = null;
        }
    }

    protected void doSyncWithServer() {

        // With no reachable network the lists are left as they are, keeping any previously loaded
        // ids.
        if (!NetworkUtils.isReachable()) return;

        // Earlier requests are cancelled before the lists are cleared and new request objects
        // replace them.
        if (bookApi != null) {
            bookApi.cancel();
        }
        if (storyApi != null) {
            storyApi.cancel();
        }
        bookIdList.clear();
        storyIdList.clear();

        bookApi = new BookAPI.PaginationCollectionListAPI("favorite", "getBook2List.json");
        storyApi = new StoryAPI.PaginationCollectionListAPI("favorite", "getStory2List.json");
        // One map serves both requests; page 1 with a page size of 20000 asks for the whole list
        // in a single page.
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("pagingNumber", "1");
        queryMap.put("pagingSize", "20000");
        bookApi.setExternalQueryArgs(queryMap);
        bookApi.get(new API.ResponseHandler<PaginationData<BaseModel>>() {
            @Override
            public void onSuccess(PaginationData<BaseModel> response) {
                // A null response or null list leaves the book list empty after the clear; entries
                // that are not BookInfo are skipped.
                if (response==null)return;
                if(response.getList() != null){
                    LogHelper.d("favorflag","" + response.getList());
                    for(int i = 0;i < response.getList().size();i ++){
                        if(response.getList().get(i) instanceof BookInfo){
                            // The id is widened to long before boxing, so it is stored as Long and
                            // matches the long lookups in isContainBookId.
                            bookIdList.add((long) ((BookInfo) response.getList().get(i)).getBookId());
                        }
                    }
                }
            }

            // Failures are ignored, so after a failed request the book list stays empty until a
            // later sync succeeds.
            @Override
            public void onFailure(int statusCode, String error) {

            }
        });

        storyApi.setExternalQueryArgs(queryMap);
        storyApi.get(new API.ResponseHandler<PaginationData<BaseModel>>() {
            @Override
            public void onSuccess(PaginationData<BaseModel> response) {
                if (response==null)return;
                if(response.getList() != null){
                    for(int i = 0;i < response.getList().size();i ++){
                        if(response.getList().get(i) instanceof StoryInfo){
                            storyIdList.add((long) ((StoryInfo) response.getList().get(i)).getStoryId());
                        }
                    }
                }
            }

            // As with books, a failed story request leaves the story list empty.
            @Override
            public void onFailure(int statusCode, String error) {

            }
        });
    }


    /**
     * 收藏功能
     */
    public boolean isContainBookId(long bookId){
        return bookIdList.contains(bookId);
    }
    public void addBookId(long bookId){
        // Adds only when absent, so local additions never create a duplicate.
        if(!bookIdList.contains(bookId))bookIdList.add(bookId);
    }
    public void removeBookId(long bookId){
        // Removes the first entry found by indexOf; nothing changes when the id is absent.
        if(bookIdList.contains(bookId))bookIdList.remove(bookIdList.indexOf(bookId));
    }
    public boolean isContainStoryId(long bookId){
        return storyIdList.contains(bookId);
    }
    public void addStoryId(long bookId){
        if(!storyIdList.contains(bookId))storyIdList.add(bookId);
    }
    public void  removeStoryId(long bookId){
        if(storyIdList.contains(bookId))storyIdList.remove(storyIdList.indexOf(bookId));
    }
}
