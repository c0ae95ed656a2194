package com.caldevio.core.service;

/**
 * A generic interface that defines an asynchronous callback for results of type
 * <T>.
 */
public interface DataCallback<T> {
	/**
	 * Called when data is received.
	 */
	void onSuccess(T data);

	/**
	 * Called when an error occurs.
	 */
	void onFailure(int errorCode, String message);

	/**
	 * Called on data of progress.
	 */
	void onProgress(Object progressHolder, int progress);

	/**
	 * Delivers a plain text message to the callback.
	 */
	void onMessage(String message);

    /**
     * Called on retry
     */
    void onRetry(T data);
}
