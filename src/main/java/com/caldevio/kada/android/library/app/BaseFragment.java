/*
 * Base for fragments hosted by BaseFragmentActivity. Subclasses build their view in initViews,
 * usually through inflateContent, and the host calls their navigation hooks: pending data before
 * showing, onLeave when replaced or stopped, and onBackResult when popped back to. onReturn is
 * called on every resume after the first. Visibility is derived from resume, pause and the
 * user-visible hint, and it is passed on to registered listeners. A main-thread handler and a
 * progress dialog are created on demand and released in onDestroy.
 */
package com.caldevio.kada.android.library.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.kada.android.library.app.visibility.FragmentController;
import com.caldevio.kada.android.library.app.visibility.VisibilityDispatcher;
import com.caldevio.kada.android.library.app.visibility.VisibilityListener;
import com.caldevio.kada.android.library.handler.MainHandler;
import com.caldevio.kada.android.library.views.CustomProgressDialog;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements Handler.Callback, FragmentController, FragmentCallbacks {
	protected Activity hostActivity;
	protected View contentView;
	protected LayoutInflater layoutInflater;
	protected Object pendingData;
	private Context appContext;
	private ViewGroup container;
	private boolean visibleToUser;
	private boolean firstResume = true;
	private VisibilityDispatcher callbackDispatcher = new VisibilityDispatcher();
	private MainHandler uiHandler = null;

	private String tagName = getClass().getSimpleName();
	CustomProgressDialog progressDialog;

	/**
	 * Returns the host cast to BaseFragmentActivity, so a host of another type makes this throw
	 * ClassCastException.
	 */
	@Override
	public Context getContext() {
		return getBaseActivity();
	}

	/**
	 * Created on the main looper with this fragment as its callback. onDestroy releases it, and a
	 * later call makes a new one.
	 */
	public MainHandler getUiHandler() {
		if (uiHandler == null) {
			uiHandler = new MainHandler(Looper.getMainLooper(), this);
		}
		return uiHandler;
	}

    public boolean isVisibleToUser() {
        return visibleToUser;
    }
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		appContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		this.container = container;
		initViews(savedInstanceState);
		// If initViews set no content view, the default Fragment behavior decides the view.
		return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
	}

	protected void initViews(Bundle savedInstanceState) {
	}

	/**
	 * Only valid during initViews, since layoutInflater and container are set in onCreateView. The
	 * layout root must be a ViewGroup, and it is not attached here because the returned view is
	 * added by the fragment manager.
	 */
	public void inflateContent(int resourceId) {
		ViewGroup rootView = (ViewGroup) layoutInflater.inflate(resourceId, container, false);
		setContentView(rootView);
	}

	public void setContentView(View rootView) {
		contentView = rootView;
	}

	public View getContentView() {
		return contentView;
	}

	public View findViewById(int id) {
		return contentView != null ? contentView.findViewById(id) : null;
	}

	public Context getAppContext() {
		return appContext;
	}

	public BaseFragmentActivity getBaseActivity() {
		return (BaseFragmentActivity) hostActivity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		callbackDispatcher.clear();
		if (uiHandler != null) {
			uiHandler.release();
			uiHandler = null;
		}
		dismissProgressDialog();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the support library's child fragment manager through reflection
		try {
			// Clears the support library's private mChildFragmentManager field. If that field is
			// absent or inaccessible, detach fails with a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		onLeave();
	}

	@Override
	public void onResume() {
		super.onResume();
		//another resume event!!!
		if(!firstResume){
			onReturn();
		}
		if (firstResume) {
			firstResume = false;
		}

		// Resume and pause report visibility only while the hint is true, so a fragment whose hint
		// is false reports nothing.
		if (getUserVisibleHint()) {
			dispatchVisibility(true, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint()) {
			dispatchVisibility(false, false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before resume, the hint is only stored and onResume reports it later. While resumed, a
		// hint change is reported at once.
		if (isResumed()) {
			dispatchVisibility(isVisibleToUser, true);
		}
	}

	@Override
	public void setPendingData(Object data) {
		this.pendingData = data;
	}

	@Override
	public void onLeave() {
	}

	@Override
	public void onBackResult(Object data) {
	}

	@Override
	public boolean interceptBack() {
		return false;
	}

	@Override
	public void onReturn() {
	}

    @Override
    public void addVisibilityListener(VisibilityListener listener) {
        callbackDispatcher.addListener(listener);
    }

    /**
     * visibleToUser is updated before the listeners run, so they read the new value.
     */
    public void dispatchVisibility(boolean visible, boolean fromUserHint) {
        visibleToUser = visible;
        if (visible) {
            callbackDispatcher.dispatchShow();
        } else {
            callbackDispatcher.dispatchHide();
        }
    }


	/**
	 * Needs hostActivity, which is set in onCreate. It does nothing when no view has focus.
	 */
	protected void hideKeyboard() {
		View view = hostActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getBaseActivity());
		}
		return progressDialog;
	}

	public void hideProgressDialog() {
		if (progressDialog != null){
			progressDialog.hide();
		}
	}

	public void showProgressDialog(CustomProgressDialog.ProgressConfig config) {
		if (config != null) {
			getProgressDialog().setConfig(config);
		}
		getProgressDialog().show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
