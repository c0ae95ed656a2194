/*
 * Provides an abstract tab page that loads its data lazily and only once, keeps its inflated view
 * for reuse, and reports page start and end to two analytics agents. Subclasses supply
 * getLayoutId, initViews, loadData, onVisible and onInvisible. loadData runs from loadIfReady only
 * after both onActivityCreated and a visible setUserVisibleHint have happened, in either order. A
 * lazily created MainHandler and progress dialog are shared helpers. The handler is released in
 * onDestroy and the dialog in onDetach.
 */
package com.caldevio.kada.main.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.utils.MainHandler;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class BaseTabFragment extends Fragment implements  Handler.Callback{
    protected Activity activity;
    CustomProgressDialog progressDialog;
    protected String tag = BaseTabFragment.class.getName();
    protected MainHandler handler = null;

    /**
     * Creates the handler on first call, bound to the main looper with this fragment as its
     * callback, so messages reach handleMessage. After onDestroy nulls it, a later call builds a
     * new one.
     */
    public MainHandler getHandler() {
        if( handler == null ) {
            handler = new MainHandler(Looper.getMainLooper(), this);
        }
        return handler;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and needs getActivity() to be non-null. The keyboard starts
        // hidden and the window resizes when it appears.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams. SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams. SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    // 是否需要加载
    private boolean needsLoad = true;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is reused and initViews is not called again. It is first removed from any
        // parent it still has, because a view that already has a parent cannot be added to the new
        // container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        // A layout id of 0 falls back to Fragment's default view creation. rootView then stays
        // null, so this check repeats on every call.
        if( getLayoutId() != 0 ) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews(rootView);
            return rootView;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Neither this flag nor userVisible's true state is reset by a later lifecycle step here,
        // so once both are set the only remaining gate is needsLoad.
        activityCreated = true;
        loadIfReady();
    }

    protected abstract void initViews(View view);
    protected abstract int getLayoutId();

    private boolean activityCreated, userVisible;
    /**
     * Synchronized because it is reached from two callbacks. The check and the clearing of
     * needsLoad happen together, so two callers cannot both start loadData.
     */
    private synchronized void loadIfReady() {
        if (activityCreated && needsLoad && userVisible){
            needsLoad = false;
            loadData();
        }
    }

    protected abstract void loadData();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // If the visible hint arrives before onActivityCreated, loadIfReady does nothing and the
        // load happens from onActivityCreated instead. onVisible runs on every visible hint, not
        // just the first.
        if (isVisibleToUser) {
            loadIfReady();
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected abstract void onVisible();
    protected abstract void onInvisible();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPageEnd calls in onPause, which use the same page name.
        MobclickAgent.onPageStart("MainScreen"); //统计页面，"MainScreen"为页面名称
        TCAgent.onPageStart(getContext(), "MainScreen"); // 统计页面名称
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        TCAgent.onPageEnd(getContext(), "MainScreen"); // 统计页面名称
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only detaches the view. rootView is kept so that onCreateView can hand it back.
        if( rootView != null ) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( handler != null) {
            handler.release();
            handler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets Fragment's private child fragment manager field to null by reflection after
            // detach. If the field does not exist in the support library in use, the exception is
            // rethrown as a RuntimeException and the detach crashes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Dismissing here drops the instance, so a later getProgressDialog builds a new dialog
        // with the current context.
        dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Deprecated
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    public  void onReload() {

    }
    /**
     * 隐藏键盘
     */
    protected void hideSoftInput() {
        // Uses the activity set in onAttach, so it must only be called while the fragment is
        // attached. Nothing happens when no view has focus.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 切换键盘
     */
    protected void toggleSoftInput() {
        // Uses the application context, so it does not depend on the fragment being attached.
        InputMethodManager inputMethodManager = (InputMethodManager)KaDaApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput( 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void hideSoftInputFromView(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)KaDaApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, or a view not attached to a window, is skipped silently.
        if( view != null && view.getWindowToken() != null ) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every message unhandled; subclasses override this to act on
        // messages.
        return false;
    }

    // 进度条
    public CustomProgressDialog getProgressDialog() {
        // Built with getContext() on first use and kept until dismissProgressDialog clears it.
        if( progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
        }
        return progressDialog;
    }

    public void hideProgressDialog() {
        if( progressDialog != null) {
            // hide keeps the instance for a later show, unlike dismissProgressDialog, which
            // discards it.
            progressDialog.hide();
        }
    }

    public void showProgressDialog(final CustomProgressDialog.BackListener backListener) {
        // A null listener leaves in place any listener set earlier on the same dialog.
        if( backListener != null) {
            getProgressDialog().setBackListener(backListener);
        }
        getProgressDialog().show();
    }

    /***
     * stop the progress dialog
     */
    public void dismissProgressDialog() {
        if( progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
