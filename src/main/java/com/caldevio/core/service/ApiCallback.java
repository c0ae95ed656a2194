/*
 * Receives the results of an API call: cached data, fresh data, errors with or without a code, and
 * progress.
 */
package com.caldevio.core.service;

public interface ApiCallback<T> {

	void onLoadFromCache(T cachedData);

	void onDataReceived(T data);

	void onException(String errorMessage);

	void onException(int errorCode, String originalErrorMessage);

	void onProgress(Object context, int progress);
}
