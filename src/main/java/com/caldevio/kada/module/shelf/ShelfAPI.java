/*
 * Wraps the shelf network calls: it removes subscriptions by id list and fetches the book and
 * story subscription lists. Each call forwards results to the caller's handler through a
 * WeakReference, so the caller must hold the handler strongly elsewhere, or its callbacks are
 * dropped without notice. The list requests live in static fields, so a new fetch cancels the
 * previous fetch of the same kind. The cancel methods stop the current request and forget it.
 */
package com.caldevio.kada.module.shelf;

import android.support.annotation.NonNull;

import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.model.BookSubscribeListModel;
import com.caldevio.kada.main.model.SubscribeStoryInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfAPI {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_STORY = 2;

    /**
     * The current book-list request, replaced on each getBookSubscribeList and set to null by
     * cancelBookSubscribeApi.
     */
    private static API.UrlAPI<BookSubscribeListModel> bookSubscribeApi;

    private static API.UrlAPI storySubscribeApi;


    /**
     * Sends one request for all ids. An empty list returns at once, and the handler is never
     * called.
     */
    static void unSubscribe(int sourceType, @NonNull List<Long> idList, final API.ResponseHandler listener) {
        if (idList.size() == 0) {
            return;
        }
        // Held weakly so that a pending request does not keep the handler, and whatever it
        // references, alive.
        final WeakReference<API.ResponseHandler> refListener = new WeakReference<API.ResponseHandler>(listener);
        API.UrlAPI urlAPI = new API.UrlAPI<>("subscribe", "unsubscribe.json");
        urlAPI.setNeedCache(false);
        Map<String,String> params = new HashMap<String ,String>();
        StringBuilder builder = new StringBuilder();
        try {
            // Joins the ids with commas and no trailing comma: [3, 7, 9] gives "3,7,9", and a
            // single id [5] gives "5".
            for (int i = 0; i < idList.size() - 1; i++) {
                builder.append(idList.get(i));
                builder.append(",");
            }
            builder.append(idList.get(idList.size() - 1));
        } catch (Throwable e) {

        }
        if (builder.length()<=0) {
            return;
        }
        // sourceType is sent as its decimal string, so 2 becomes "2".
        params.put("sourceType", "" + sourceType);
        params.put("sourceIdStr", builder.toString());
        urlAPI.get(params, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                API.ResponseHandler outerListener = refListener.get();
                if(outerListener != null){
                    outerListener.onSuccess(obj);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                API.ResponseHandler outerListener = refListener.get();
                if(outerListener != null){
                    outerListener.onFailure(statusCode, error);
                }
            }
        });
    }

    static void getBookSubscribeList(final API.CachedResponseHandler<BookSubscribeListModel> listener){
        final WeakReference<API.CachedResponseHandler<BookSubscribeListModel>> listenerRef = new WeakReference<API.CachedResponseHandler<BookSubscribeListModel>>(listener);
        // A second call cancels the request started by the previous call before it starts its own,
        // so only the newest caller is fed.
        if(bookSubscribeApi != null){
            bookSubscribeApi.cancel();
        }
        bookSubscribeApi = BookAPI.bookAPI_subscribeListV40();
        bookSubscribeApi.get(new API.CachedResponseHandler<BookSubscribeListModel>() {
            @Override
            public void onFirstLoadFromCache(BookSubscribeListModel bookSubscribeListModel) {
                // Each callback forwards to the outer handler only if it has not been collected
                // yet.
                API.CachedResponseHandler outerListener = listenerRef.get();
                if(outerListener != null){
                    outerListener.onFirstLoadFromCache(bookSubscribeListModel);
                }
            }

            @Override
            public void onSuccess(BookSubscribeListModel bookSubscribeListModel) {
                API.CachedResponseHandler outerListener = listenerRef.get();
                if(outerListener != null){
                    outerListener.onSuccess(bookSubscribeListModel);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                API.CachedResponseHandler outerListener = listenerRef.get();
                if(outerListener != null){
                    outerListener.onFailure(i, s);
                }
            }
        });
    }

    /**
     * Setting the field to null means the next getBookSubscribeList has nothing to cancel. The
     * method does nothing when no request is stored.
     */
    static void cancelBookSubscribeApi(){
        if(bookSubscribeApi != null){
            bookSubscribeApi.cancel();
            bookSubscribeApi = null;
        }
    }

    /**
     * Same flow as getBookSubscribeList, but for the story list and storySubscribeApi.
     */
    static void getStorySubscribeList(final API.CachedResponseHandler<SubscribeStoryInfo> listener){
        final WeakReference<API.CachedResponseHandler<SubscribeStoryInfo>> listenerRef = new WeakReference<API.CachedResponseHandler<SubscribeStoryInfo>>(listener);
        if(storySubscribeApi != null){
            storySubscribeApi.cancel();
        }
        storySubscribeApi = StoryAPI.storyAPI_subscribeListV40();
        storySubscribeApi.get(new API.CachedResponseHandler<SubscribeStoryInfo>() {
            @Override
            public void onFirstLoadFromCache(SubscribeStoryInfo subscribeStoryInfo) {
                API.CachedResponseHandler outerListener = listenerRef.get();
                if(outerListener != null){
                    outerListener.onFirstLoadFromCache(subscribeStoryInfo);
                }
            }

            @Override
            public void onSuccess(SubscribeStoryInfo subscribeStoryInfo) {
                API.CachedResponseHandler outerListener = listenerRef.get();
                if(outerListener != null){
                    outerListener.onSuccess(subscribeStoryInfo);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                API.CachedResponseHandler outerListener = listenerRef.get();
                if(outerListener != null){
                    outerListener.onFailure(i, s);
                }
            }
        });
    }

    /**
     * Cancels and forgets the current story-list request; it does nothing when none is stored.
     */
    static void cancelStorySubscribeApi(){
        if(storySubscribeApi != null){
            storySubscribeApi.cancel();
            storySubscribeApi = null;
        }
    }
}
