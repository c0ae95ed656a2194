/*
 * Base DataCallback that requires only onSuccess: progress, retry and failure are ignored, and
 * onMessage toasts a non-empty message unless it contains the app's html_error string.
 */
package com.caldevio.core.service;

import android.text.TextUtils;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ToastUtils;

public abstract class AbstractResultCallback<T>  implements DataCallback<T>{
    @Override
    public abstract void onSuccess(T data);

    @Override
    public void onProgress(Object o, int i) {

    }

    @Override
    public void onRetry(T data){

    }

    @Override
    public void onFailure(int errorCode, String errorMsg){

    }
    @Override
    public void onMessage(String msg){
        String html_error = KaDaApplication.getAppContext().getResources().getString(R.string.html_error);
        if(!TextUtils.isEmpty(msg) && !msg.contains(html_error)){
            ToastUtils.show(msg);
        }
    }

}
