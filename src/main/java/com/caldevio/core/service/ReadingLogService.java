/*
 * Reports book and story reading sessions to the server through ReadProgressApi, with one call per
 * step: start, pause, resume, stop and complete. Each call adds the current network kind and the
 * client time in milliseconds to the caller's arguments. Every response and failure is discarded.
 * Callers tie the steps of one session together by passing the same uniqueKey, which
 * generateUniqueKey can produce. Book pause, stop and complete also send readTime; the story
 * versions send only the page number.
 */
package com.caldevio.core.service;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ReadProgressApi;
import com.caldevio.kada.main.utils.HashUtils;
import com.caldevio.kada.main.utils.NetworkStatusUtil;
import com.caldevio.kada.main.utils.NetworkTypeUtils;

/**
 * 阅读统计服务
 */
public class ReadingLogService extends HandlerService {

    /**
     * Network kind codes sent with every report. Any network type other than wifi or mobile is sent as 0.
     */
    private final int networkKindDefault = 0;
    private final int networkKindFirst = 1;
    private final int networkKindSecond = 2;

    /**
     * The key is a hash of the device id with the millisecond clock appended as text. Two calls in
     * the same millisecond on one device get the same key.
     */
    public static String generateUniqueKey(){
        return HashUtils.hash(KaDaApplication.DEVICE_ID + System.currentTimeMillis());
    }

    /**
     * Maps wifi to 1 and mobile to 2. Any other value from getNetworkType becomes 0.
     */
    private int getNetworkKind(){
        switch (NetworkTypeUtils.getNetworkType(KaDaApplication.getInstance().getApplicationContext())){
            case NetworkStatusUtil.TYPE_WIFI:
                return networkKindFirst;
            case NetworkStatusUtil.TYPE_MOBILE:
                return networkKindSecond;
            default:
                return networkKindDefault;
        }
    }

    public void startBook(long userId, long itemId, int itemPageCount, String uniqueKey) {
        // Start sends only the item's page count, with no page number or read time. The timestamp
        // is taken at call time, not when the request is sent.
        ReadProgressApi.startBook(userId, itemId, getNetworkKind(), itemPageCount, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {

            }

            // Failures are dropped without retry, so a report lost offline is never resent.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }


    public void pauseBook(long userId, long itemId, int itemPageCount, int pageNum, long readTime, String uniqueKey) {
        // Pause carries the current page and readTime, in the argument order
        // ReadProgressApi.pauseBook expects.
        ReadProgressApi.pauseBook(userId, itemId, getNetworkKind(), itemPageCount, pageNum, readTime, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void resumeBook(long userId, long itemId, int itemPageCount, String uniqueKey) {
        // Resume sends the same fields as start.
        ReadProgressApi.resumeBook(userId, itemId, getNetworkKind(), itemPageCount, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void stopBook(long userId, long itemId, int itemPageCount, int pageNum, long readTime, String uniqueKey) {
        // Stop and complete send identical fields and differ only in the endpoint.
        ReadProgressApi.stopBook(userId, itemId, getNetworkKind(), itemPageCount, pageNum, readTime, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void completeBook(long userId, long itemId, int itemPageCount, int pageNum, long readTime, String uniqueKey) {
        ReadProgressApi.completeBook(userId, itemId, getNetworkKind(), itemPageCount, pageNum, readTime, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void startStory(long userId, long itemId, int itemPageCount, String uniqueKey) {
        // Story calls mirror the book calls, but through the story endpoints.
        ReadProgressApi.startStory(userId, itemId, getNetworkKind(), itemPageCount, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void pauseStory(long userId, long itemId, int itemPageCount, int pageNum, String uniqueKey) {
        // Unlike pauseBook, no readTime is sent for stories.
        ReadProgressApi.pauseStory(userId, itemId, getNetworkKind(), itemPageCount, pageNum, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void resumeStory(long userId, long itemId, int itemPageCount, String uniqueKey) {
        // Like resumeBook, only the page count and timestamp are added.
        ReadProgressApi.resumeStory(userId, itemId, getNetworkKind(), itemPageCount, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void stopStory(long userId, long itemId, int itemPageCount, int pageNum, String uniqueKey) {
        // Stop sends the page reached, with no read time.
        ReadProgressApi.stopStory(userId, itemId, getNetworkKind(), itemPageCount, pageNum, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void completeStory(long userId, long itemId, int itemPageCount, int pageNum, String uniqueKey) {
        // Complete sends the same fields as stopStory; its response is ignored like all the
        // others.
        ReadProgressApi.completeStory(userId, itemId, getNetworkKind(), itemPageCount, pageNum, System.currentTimeMillis(), uniqueKey, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleResult((String) resultObject);
            }
            public void handleResult(String result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }


}
