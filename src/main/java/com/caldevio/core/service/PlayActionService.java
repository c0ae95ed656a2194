/*
 * Reports book and audio playback events (start, pause, resume, stop, complete) to the server
 * through PlayActionAPI. Each do* method builds a response handler that ignores both success and
 * failure. It then passes the caller's ids and positions together with the current network type
 * and the current time in milliseconds. Book methods send pageNum + 1, while story methods pass
 * positions unchanged. getSessionId builds an id that callers can hand to each call of one
 * playback, since the service keeps no state between calls.
 */
package com.caldevio.core.service;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.PlayActionAPI;
import com.caldevio.kada.main.utils.Md5Util;
import com.caldevio.kada.main.utils.NetworkStatusUtil;

public class PlayActionService extends BaseService {
    public PlayActionService() {
    }

    /**
     * Hashes the device id concatenated with the current time in ms as decimal text. Calls in
     * different milliseconds on one device give different ids, but two calls in the same
     * millisecond give the same id.
     */
    public static String getSessionId() {
        return Md5Util.getStringMD5(KaDaApplication.DEVICE_ID + System.currentTimeMillis());
    }

    /**
     * Network type codes passed to every PlayActionAPI call; they are separate from
     * NetworkStatusUtil's own constants.
     */
    private final int NETWORK_TYPE_NO = 0;
    private final int NETWORK_TYPE_WIFI = 1;
    private final int NETWORK_TYPE_MOBILE = 2;

    /**
     * Maps NetworkStatusUtil's type for the application context to these codes. Wi-Fi becomes 1,
     * mobile becomes 2, and any other value, including no connection, stays 0.
     */
    private int getNetworkType() {
        int type = NetworkStatusUtil.getNetworkType(KaDaApplication.getInstance().getApplicationContext());
        int mType = NETWORK_TYPE_NO;
        switch (type) {
            case NetworkStatusUtil.TYPE_WIFI:
                mType = NETWORK_TYPE_WIFI;
                break;
            case NetworkStatusUtil.TYPE_MOBILE:
                mType = NETWORK_TYPE_MOBILE;
                break;
        }
        return mType;
    }

    // 播放书籍开始
    public void doStartBook(final long userId, long bookId, int pageNum, String sessionId) {
        // Both callbacks are empty, so the report is fire-and-forget: failures are neither retried
        // nor passed back to the caller.
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // pageNum is incremented before sending, so page index 0 is reported as page 1. The
        // timestamp is taken when this method runs.
        PlayActionAPI.startBook(userId, bookId, getNetworkType(), pageNum + 1, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放书籍暂停
    public void doPauseBook(final long userId, long bookId, int startTime, int pageNum, long currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Besides the 1-based page, this sends startTime and currentPosition exactly as passed;
        // the method computes no elapsed time itself.
        PlayActionAPI.pauseBook(userId, bookId, getNetworkType(), startTime, pageNum + 1, currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放书籍继续
    public void doResumeBook(long userId, long bookId, int pageNum, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Resume sends no position or start time, only the 1-based page, network type and
        // timestamp.
        PlayActionAPI.resumeBook(userId, bookId, getNetworkType(), pageNum + 1, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放书籍停止
    public void doStopBook(long userId, long bookId, int startTime, int pageNum, long currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Stop sends the same fields in the same order as pause; only the API call differs.
        PlayActionAPI.stopBook(userId, bookId, getNetworkType(), startTime, pageNum + 1, currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放书籍完成
    public void doCompleteBook(long userId, long bookId, int startTime, int pageNum, long currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Completion mirrors pause and stop, so page index 3 is reported as 4.
        PlayActionAPI.completeBook(userId, bookId, getNetworkType(), startTime, pageNum + 1, currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放音频开始
    public void doStartStory(final long userId, long storyId, int currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Unlike the book methods, the story position is sent unchanged with no +1 adjustment, and
        // there is no page argument.
        PlayActionAPI.startStory(userId, storyId, getNetworkType(), currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放音频暂停
    public void doPauseStory(final long userId, long storyId, int startTime, int currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Story pause takes startTime and currentPosition as ints, whereas the book variants take
        // a long position.
        PlayActionAPI.pauseStory(userId, storyId, getNetworkType(), startTime, currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放音频继续
    public void doResumeStory(long userId, long storyId, int currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Story resume sends only the position, network type and timestamp, with no start time.
        PlayActionAPI.resumeStory(userId, storyId, getNetworkType(), currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放音频停止
    public void doStopStory(long userId, long storyId, int startTime, int currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Story stop sends the same fields as story pause.
        PlayActionAPI.stopStory(userId, storyId, getNetworkType(), startTime, currentPosition, System.currentTimeMillis(), sessionId, handler);
    }

    // 播放音频完成
    public void doCompleteStory(long userId, long storyId, int startTime, int currentPosition, String sessionId) {
        API.ResponseHandler<String> handler = new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        };
        // Story completion likewise mirrors story pause and stop field for field.
        PlayActionAPI.completeStory(userId, storyId, getNetworkType(), startTime, currentPosition, System.currentTimeMillis(), sessionId, handler);
    }
}
