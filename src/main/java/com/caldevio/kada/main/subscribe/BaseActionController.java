/*
 * Runs a user action against one resource and shows progress while it runs. Subclasses implement
 * execute and executeCancel. This class holds the context, resource id, return target, a Handler
 * for posting callbacks, one lazily made progress dialog and a request holder. release tears all
 * of these down and must be the last call, because it sets handler to null.
 */
package com.caldevio.kada.main.subscribe;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.caldevio.android.holder.ValueHolder;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.controller.AudioFocusPlayer;
import com.caldevio.kada.main.listener.ProgressListener;

public abstract class BaseActionController implements ProgressListener{

    protected Context context;
    protected String resourceId;
    protected String returnTarget;
    protected ValueHolder<AbstractResultCallback> request;
    protected Handler handler;
    /**
     * 进度条
     */
    private CustomProgressDialog progressDialog;
    protected AudioFocusPlayer soundPlayManager;
    public BaseActionController(Context context, String resourceId, String returnTarget){
        this.context = context;
        this.resourceId = resourceId;
        this.returnTarget = returnTarget;
        // new Handler() binds to the Looper of the creating thread, so the constructor must run on
        // a thread that has one, such as the main thread.
        this.handler = new Handler();
        // The registry lookup may give no player, so every use of soundPlayManager checks it for
        // null first.
        soundPlayManager = (AudioFocusPlayer)ProxyRegistry.getDefault().getProxy("collection_sound_play_manager");
    }

    /**
     * Returns null for a finishing Activity, so no dialog is shown on a closing window. Otherwise
     * it reuses the cached dialog until dismissProgressDialog clears it.
     */
    private CustomProgressDialog obtainProgressDialog() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        if (progressDialog == null) {

            progressDialog = new CustomProgressDialog(context);
        }
        return progressDialog;
    }

    protected void showLoading(){
        showLoadingWithListener(null);
    }

    protected void showLoadingWithListener(CustomProgressDialog.CancelListener listener){
        showLoadingWithMessage(listener, null);
    }
    /**
     * A null listener or empty message leaves the reused dialog's earlier settings untouched,
     * because nothing here resets them.
     */
    protected void showLoadingWithMessage(CustomProgressDialog.CancelListener listener, String message){
        CustomProgressDialog dialog = obtainProgressDialog();
        if (dialog != null) {
            if (listener != null) {
                dialog.setCancelListener(listener);
            }
            if (!TextUtils.isEmpty(message)) {
                dialog.setLoadingMessage(message);
            }
            dialog.show();
        }
    }

    protected void hideLoading(){
        dismissProgressDialog();
    }
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference makes the next showLoading build a new dialog.
            progressDialog = null;
        }
    }
    protected void cancelRequest(){
        if(request !=null){
            request.clear();
            request = null;
        }
    }
    public void release(){
        if(soundPlayManager != null){
            soundPlayManager.release();
            soundPlayManager = null;
        }
        // Passing null removes every pending posted Runnable, so no queued callback runs after
        // release.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        dismissProgressDialog();
        cancelRequest();
    }

    public abstract void execute();
    public abstract void executeCancel();

}
