package com.caldevio.kada.api;

import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * The talent plan's collection detail and the payment of its order.
 */
public class TalentPlanApi {

    /**
     * The result goes to the callback the holder yields when it arrives; none, nobody is told.
     */
    public static void showPlanCollect(long collectId, final ValueHolder<AbstractResultCallback> holder) {
        new ApiRequests.JsonRequest<TalentPlanCollectInfo>("plan", "showPlanCollect.json", TalentPlanCollectInfo.class,
                params("collectId", collectId)).execute(new API.ResponseCallback<TalentPlanCollectInfo>() {
            @Override
            public void onSuccess(TalentPlanCollectInfo info) {
                AbstractResultCallback callback = holder != null ? holder.take() : null;
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                AbstractResultCallback callback = holder != null ? holder.take() : null;
                if (callback != null) {
                    callback.onMessage(message);
                }
            }
        });
    }

    /**
     * channel 1 Alipay, 2 WeChat; the answer is the payment payload. The caller sends it.
     */
    public static ApiRequests.ApiRequest<String> continuePay(int channel, long orderId) {
        return new ApiRequests.JsonRequest<String>("plan", "continuePay.json", String.class,
                params("channel", channel, "orderId", orderId));
    }
}
