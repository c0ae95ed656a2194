/*
 * Two coin-module requests that are built and sent at once with the caller's RequestCallback; the
 * TypeToken keeps the element type of the charge list so it can be parsed.
 */
package com.caldevio.kada.api;

import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.coin.model.ChargeListInfo;
import com.caldevio.kada.coin.model.CoinAmountInfo;

import java.util.List;

/**
 * The coin charge levels and the coin amount of the coin screens.
 */
public class CoinRequests {

    public static void getChargeList(ApiRequests.RequestCallback<List<ChargeListInfo>> callback) {
        new ApiRequests.JsonRequest<List<ChargeListInfo>>("coin", "showChargeList.json", new TypeToken<List<ChargeListInfo>>() {
        }.getType(), null).execute(callback);
    }

    public static void getAmount(ApiRequests.RequestCallback<CoinAmountInfo> callback) {
        new ApiRequests.JsonRequest<CoinAmountInfo>("coin", "showCoin.json", CoinAmountInfo.class, null).execute(callback);
    }
}
