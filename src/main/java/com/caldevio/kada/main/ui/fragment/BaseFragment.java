package com.caldevio.kada.main.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.kada.main.utils.MainHandler;

/**
 * Base of the older pages: keeps the host activity (as activity and mActivity) while attached,
 * and gives a main-thread handler that is released on destroy.
 */
public class BaseFragment extends Fragment implements Handler.Callback {

    protected Activity activity;
    protected Activity mActivity;
    protected MainHandler mHandler = null;

    /**
     * Created lazily on the main looper with this fragment as callback.
     */
    public MainHandler getHandler() {
        if (mHandler == null) {
            mHandler = new MainHandler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
            mActivity = activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
    }

    protected void hideKeyBoard() {
        Activity host = getActivity();
        View view = host == null ? null : host.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard opened for the given view; a null view or one off the window is
     * ignored.
     */
    protected void hideSoftInput(View view) {
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    protected void hideSoftInputFromView(View view) {
        hideSoftInput(view);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
