/*
 * Gives ApiCallback empty defaults so subclasses implement only onDataReceived; string errors
 * become a toast.
 */
package com.caldevio.core.service;

import android.text.TextUtils;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ToastUtils;

public abstract class DefaultCallback<T> implements ApiCallback<T> {

	@Override
	public void onLoadFromCache(T cachedData) {
		
	}

	@Override
	public abstract void onDataReceived(T data);

	@Override
	public void onException(String errorMessage) {
		String htmlError = KaDaApplication.applicationContext().getResources().getString(R.string.html_error);
		// Empty messages and ones containing the html_error string are dropped without a toast.
		if (TextUtils.isEmpty(errorMessage) || errorMessage.contains(htmlError))
			return;
		ToastUtils.showToast(errorMessage);
	}

	/**
	 * Coded errors are ignored unless a subclass overrides this.
	 */
	@Override
	public void onException(int errorCode, String errorMessage) {
	}

	@Override
	public void onProgress(Object fromWhichTask, int percentage) {
		
	}

}
