package com.caldevio.kada.api;

import com.caldevio.kada.KaDaApplication;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * Push token registration and phone binding.
 */
public class UserApi {

    /**
     * The push client id goes as a JSON string in deviceToken; the caller sends the request.
     */
    public static ApiRequests.ApiRequest<String> addDeviceInfo(String clientId) {
        return new ApiRequests.JsonRequest<String>("device", "addDeviceInfo.json", String.class,
                params("deviceToken", "\"" + clientId + "\"", "idfa", KaDaApplication.DEVICE_ID));
    }

    public static void bindPhone(ApiRequests.RequestCallback<Boolean> callback, String phoneNumber, String code) {
        new ApiRequests.JsonRequest<Boolean>("user", "fillPhone.json", Boolean.class,
                params("intent", "bindPhone", "phoneNumber", phoneNumber, "code", code)).execute(callback);
    }
}
