/*
 * Sends VIP and coin calls at once. The list call passes the parsed VipInfo list to the callback.
 * The order calls hand back the raw payload text and return the request after sending, so the
 * caller keeps a handle to it.
 */
package com.caldevio.kada.api;

import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.coin.model.VipInfo;

import java.math.BigDecimal;
import java.util.List;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * VIP levels and the orders of VIP and coin purchases. An order call answers with the payment
 * payload of the chosen channel.
 */
public class ApiService {

    public static void getVipList(ApiRequests.RequestCallback<List<VipInfo>> callback) {
        // Uses execute rather than load, so the cache stays off as the JsonRequest constructor
        // sets it.
        new ApiRequests.JsonRequest<List<VipInfo>>("vip", "showVipList.json", new TypeToken<List<VipInfo>>() {
        }.getType(), null).execute(callback);
    }

    public static ApiRequests.ApiRequest<String> createVipOrder(ApiRequests.RequestCallback<String> callback, long vipId, long channel) {
        ApiRequests.ApiRequest<String> request = new ApiRequests.JsonRequest<String>("vip", "createOrder.json", String.class,
                params("vipId", vipId, "channel", channel));
        request.execute(callback);
        return request;
    }

    public static ApiRequests.ApiRequest<String> createCoinOrder(ApiRequests.RequestCallback<String> callback, BigDecimal price, long channel, int type) {
        ApiRequests.ApiRequest<String> request = new ApiRequests.JsonRequest<String>("coin", "createOrder.json", String.class,
                params("price", price != null ? price.toPlainString() : null, "channel", channel, "type", type));
        request.execute(callback);
        return request;
    }
}
