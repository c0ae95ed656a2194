package com.caldevio.core.service;

import com.caldevio.logger.LogHelper;

/**
 * The answer of a service call: its data, or the message of a failure.
 */
public abstract class ServiceCallback<T> {

    public abstract void onSuccess(T data);

    /**
     * A failure is only logged unless the caller handles it.
     */
    public void onFailure(String errorMsg) {
        LogHelper.d("ServiceCallback", "failed: " + errorMsg);
    }
}
