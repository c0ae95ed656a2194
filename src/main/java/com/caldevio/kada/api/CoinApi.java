/*
 * Fetches coin medals, the daily task list and the coin balance, and commits a finished task. Each
 * method builds an ApiRequests.JsonRequest from a type path, a .json action, the Type or class to
 * decode the body into and an optional params map, then executes it with the caller's callback.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.CoinMedal;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.coin.model.CommitTaskResult;
import com.caldevio.kada.coin.model.DailyTaskInfo;

import java.util.ArrayList;
import java.util.List;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * Coin amount, daily tasks and coin medals.
 */
public class CoinApi {

    /**
     * The medals of the coin category (7, as the explore tab asks for them).
     */
    public static void getCoinMedals(API.ResponseCallback<ArrayList<CoinMedal>> callback) {
        new ApiRequests.JsonRequest<ArrayList<CoinMedal>>("medal", "getMedalListByCategoryId.json", new TypeToken<ArrayList<CoinMedal>>() {
        }.getType(), params("categoryId", 7)).execute(callback);
    }

    public static void getDailyTasks(API.ResponseCallback<List<DailyTaskInfo>> callback) {
        // Params are null, so no extra fields are sent; the TypeToken keeps the List element type
        // that erasure would otherwise lose.
        new ApiRequests.JsonRequest<List<DailyTaskInfo>>("coin", "showTaskList.json", new TypeToken<List<DailyTaskInfo>>() {
        }.getType(), null).execute(callback);
    }

    /**
     * Cacheable: an ObjectCallback gets the stored amount first.
     */
    public static void getCoinAmount(API.ResponseCallback<CoinAmountInfo> callback) {
        new ApiRequests.JsonRequest<CoinAmountInfo>("coin", "showCoin.json", CoinAmountInfo.class, null)
                .setUseCache(true).execute(callback);
    }

    public static void commitTask(API.ResponseCallback<CommitTaskResult> callback, Long taskId, Long sourceId, List<CommitTaskInfo.KeyValue> readVar) {
        // readVar is turned into one JSON array string by Gson, so the whole list travels as a
        // single parameter; a null list is sent as the text null.
        new ApiRequests.JsonRequest<CommitTaskResult>("coin", "commitTask.json", CommitTaskResult.class,
                params("taskId", taskId, "sourceId", sourceId, "readVar", new Gson().toJson(readVar))).execute(callback);
    }
}
