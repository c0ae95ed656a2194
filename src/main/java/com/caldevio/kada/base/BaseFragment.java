/*
 * Base for the app's support-library fragments. It builds the view in one of two ways: from
 * getLayoutId with ButterKnife binding, or, when that id is 0, through a chain of content hooks.
 * It tracks visibility from resume, pause and setUserVisibleHint, so that lazyLoadData runs once,
 * after the activity is created and while the page is visible. Messages not consumed by
 * processMessageDelegate go up to a parent controller held by SoftReference, which onAttach fills
 * from the activity if none is set. A lazily made SafeHandler and waiting dialog are released in
 * onDestroy, and page starts and ends go to MobclickAgent and TCAgent.
 */
package com.caldevio.kada.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponentManager;
import com.caldevio.kada.android.library.utils.SafeHandler;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.listener.OnInitListener;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.squareup.leakcanary.RefWatcher;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements IFragmentBase, IComponentContainer, Handler.Callback, OnInitListener, IController{
	/**
	 * Last argument given to setArgument, normally through onEnter when the activity pushes this
	 * page; null until then.
	 */
	protected Object mDataIn;
	private ViewGroup container;
	protected View rootView;
	protected LayoutInflater inflater;
	private Unbinder unbinder;
	/**
	 * True until the first onResume, so onBack runs only on later resumes, when the page is shown
	 * again.
	 */
	private boolean mFirstResume = true;
	/**
	 * Hears visibility changes from onVisibleChangedToUser and is destroyed in onDestroyView;
	 * components join through addComponent.
	 */
	private LifeCycleComponentManager mComponentContainer = new LifeCycleComponentManager();
	/**
	 * isFirst, isPrepared and isVisibleToUser gate lazyLoad. isVisibleToUser is set by onResume
	 * and onPause as well as by the pager hint.
	 */
	private boolean isFirst = true;
	private boolean isPrepared;
	private boolean isVisibleToUser;

	private SafeHandler mHandler = null;

	/**
	 * Made on first call on the main looper with this fragment as callback; onDestroy destroys and
	 * clears it, so a later call makes a new one.
	 */
	public SafeHandler getHandler() {
		if(mHandler==null){
			mHandler = new SafeHandler(Looper.getMainLooper(), this);
		}

		return mHandler;
	}

	public boolean isVisibleToUser() {
		return isVisibleToUser;
	}

	private String fragmentName = this.getClass().getSimpleName();

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Only a host activity that is itself an IController becomes the parent, and only when no
		// parent was set before attach, so an earlier setParentController is kept.
		if(activity instanceof IController){
			if(getParentController() == null){
				setParentController((IController)activity);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the page is already visible when the view is ready, data loads now; otherwise
		// setUserVisibleHint(true) triggers it later.
		isPrepared = true;
		lazyLoad();
	}

	/**
	 * Synchronized so the check of the three flags and the clearing of isFirst happen together;
	 * once isFirst is false, later visibility changes never reload.
	 */
	private synchronized void lazyLoad() {
		if (isPrepared && isFirst && isVisibleToUser) {
			isFirst = false;
			lazyLoadData();
		}
	}

	/**
	 * Override to fetch the page's data; runs at most once per fragment instance.
	 */
	protected void lazyLoadData() {
	}

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this class name as a route; onDestroy removes it.
		UserHabitService.getInstance().commitRoute(this.getClass().getName());
		// The model is built here from the arguments, so getModel returns null before onCreate
		// unless setModel was called.
		model = createModelDelegate();
	}

	@SuppressWarnings("RestrictedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		this.container = container;
		// With a layout id, the view is inflated anew on every call and bound with ButterKnife,
		// then the doInit hooks run in the order view, listener, data.
		if (getLayoutId()!=0){
			rootView = inflater.inflate(getLayoutId(), container, false);
			unbinder = ButterKnife.bind(this, rootView);
			doInitView();
			doInitListener();
			doInitData();
		} else {
			// Without a layout id, initContentView is expected to set rootView through
			// setContentView, and the content hooks run only the first time. On a later call the
			// kept rootView is detached from its old parent so it can be returned and added again.
			if (null == rootView) {
				onCreateView(savedInstanceState);
				onContentCreated(savedInstanceState);
			} else {
				if (container != null) {
					container.removeView(rootView);
				}
				ViewGroup vg = (ViewGroup) rootView.getParent();
				if (vg != null) {
					vg.removeView(rootView);
				}
			}
		}
		// Null when there is no layout id and initContentView never calls setContentView.
		return rootView;
	}

	@Override
	public void doInitView() {

	}

	@Override
	public void doInitListener() {

	}

	@Override
	public void doInitData() {

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	protected void onCreateView(Bundle savedInstanceState) {
		initContentView(savedInstanceState);
	}

	/**
	 * Builds the content of a fragment without a layout id, through setContentView.
	 */
	protected void initContentView(Bundle savedInstanceState) {
	}

	/**
	 * Runs the page's content hook once its views are built. Pages name this hook in several ways;
	 * each of them is called once, in this order.
	 */
	private void onContentCreated(Bundle savedInstanceState) {
		onCreateContent(savedInstanceState);
		onFragmentCreated(savedInstanceState);
		onCreateFragment(savedInstanceState);
		initView(savedInstanceState);
		onInit(savedInstanceState);
		initData(savedInstanceState);
		onInitView(savedInstanceState);
		onInitData(savedInstanceState);
		onFragmentInit(savedInstanceState);
		doInitView(savedInstanceState);
		setupList(savedInstanceState);
	}

	protected void onCreateContent(Bundle savedInstanceState) {
	}

	protected void onFragmentCreated(Bundle savedInstanceState) {
	}

	protected void onCreateFragment(Bundle savedInstanceState) {
	}

	protected void initView(Bundle savedInstanceState) {
	}

	protected void onInit(Bundle savedInstanceState) {
	}

	protected void initData(Bundle savedInstanceState) {
	}

	protected void onInitView(Bundle savedInstanceState) {
	}

	protected void onInitData(Bundle savedInstanceState) {
	}

	protected void onFragmentInit(Bundle savedInstanceState) {
	}

	protected void doInitView(Bundle savedInstanceState) {
	}

	protected void setupList(Bundle savedInstanceState) {
	}

	public Activity getHostContext() {
		return getActivity();
	}

	public Activity getActivityContext() {
		return getActivity();
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public Activity getHostActivity() {
		return getActivity();
	}

	public void setContentView(int layoutId) {
		// Uses the inflater and container saved by onCreateView, so call it from initContentView
		// or later; the container supplies layout params only. The cast needs a ViewGroup as
		// layout root.
		setContentView((ViewGroup) inflater.inflate(layoutId, container, false));
	}

	public void setContentView(View root) {
		rootView = root;
	}

	public View getContentView() {
		return rootView;
	}

	/**
	 * Searches only inside rootView; returns null before a view is set.
	 */
	public View findViewById(int id) {
		if (null != rootView) {
			return rootView.findViewById(id);
		}
		return null;
	}

	public Context getApplicationContext() {
		// Call only while attached, since getActivity is null otherwise.
		return getActivity().getApplicationContext();
	}

	@Override
	public Activity getContext() {
		return getActivity();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinds the views and ends lifecycle components when the view goes, before onDestroy.
		if (unbinder != null) {
			unbinder.unbind();
		}
		if (mComponentContainer != null) {
			mComponentContainer.onDestroy();
		}
	}


	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			// Hands the fragment to LeakCanary's RefWatcher, when the app provides one, so it is
			// reported if it stays reachable.
			RefWatcher refWatcher = KaDaApplication.getRefWatcher(getActivity());
			if (refWatcher != null)
				refWatcher.watch(this);
		}
		// Destroys and drops the handler; getHandler would build a new one if called after this.
		if(mHandler!=null){
			mHandler.destroy();
			mHandler = null;
		}
		// Dismisses and drops the waiting dialog so it does not outlive the page.
		dismissLoadingDialog();
		UserHabitService.getInstance().removeRoute(getClass().getName());
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears Fragment's private mChildFragmentManager by reflection so the detached
			// fragment no longer holds its child manager; if the field is absent, the
			// RuntimeException propagates.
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
		// onLeave runs on every stop, besides when the activity pushes another fragment over this
		// one.
		this.onLeave();
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisibleToUser = true;
		// onBack runs only on resumes after the first, such as returning from another activity.
		if (!this.mFirstResume) {
			this.onBack();
		}
		if (this.mFirstResume) {
			this.mFirstResume = false;
		}
		// Components and hooks hear of the resume only when the pager hint is also set, so hidden
		// pager tabs stay invisible; byHint is false here.
		if (this.getUserVisibleHint()) {
			this.onVisibleChangedToUser(true, false);
		}

		MobclickAgent.onPageStart(this.getClass().getName());
		if (this.getContext() != null && !this.getContext().isFinishing()) {
			TCAgent.onPageStart(this.getContext(), this.getClass().getName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisibleToUser = false;
		// Mirrors onResume: loss of visibility is reported only when the hint is set, with byHint
		// false.
		if (this.getUserVisibleHint()) {
			this.onVisibleChangedToUser(false, false);
		}
		MobclickAgent.onPageEnd(this.getClass().getName());
		if (this.getContext() != null) {
			TCAgent.onPageEnd(this.getContext(), this.getClass().getName());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// When resumed, components and hooks hear the change with byHint true; before that only
		// the flag changes.
		if (this.isResumed()) {
			this.onVisibleChangedToUser(isVisibleToUser, true);
		}
		// getUserVisibleHint now equals the argument, so true gives onVisible plus lazyLoad (which
		// still waits for onActivityCreated) and false gives onInvisible, resumed or not.
		if (getUserVisibleHint()) {
			onVisible();
			lazyLoad();
		} else {
			onInvisible();
		}

	}

	protected void onVisible() {
	}

	protected void onInvisible() {
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//Fragment中处理Message的方式
	// /////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean processMessageDelegate(int message, Object... args) {
		return false;
	}

	protected IModel createModelDelegate() {
		// The model is seeded with the fragment's arguments Bundle, which is null if none were
		// set.
		IModel model = new Model();
		model.setBundle(this.getArguments());
		return model;
	}

	@Override
	public boolean processMessage(int message, Object... args) {
		// A message goes first to this page, then to the parent, whose own processMessage may pass
		// it further up. The result is false when no parent was set or the soft reference was
		// cleared.
		if (this.processMessageDelegate(message, args)) {
			return true;
		}

		if(parentController!=null){
			IController c = parentController.get();
			if(c!=null){
				return c.processMessage(message,args);
			}
		}

		return false;
	}

	//Fragment中处理返回事件
	@Override
	public boolean processBackPressed() {
		return interceptBack();
	}

	/**
	 * True when the page has handled the back key itself.
	 */
	public boolean interceptBack() {
		return false;
	}

	//Fragment中返回刷新
	@Override
	public void onBack() {

	}

	//Fragment中返回刷新
	public void onBackWithData(Object returnedData) {

	}

	/**
	 * SoftReference, so this fragment does not keep its parent alive; get may return null after
	 * collection.
	 */
	protected SoftReference<IController> parentController;

	@Override
	public void setParentController(IController parentController) {
		this.parentController = new SoftReference<>(parentController);
	}

	@Override
	public IController getParentController() {
		if(this.parentController!=null){
			return this.parentController.get();
		}
		return null;
	}

	@Override
	public void setModel(IModel model) {
		this.model = model;
	}

	@Override
	public IModel getModel() {
		return model;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Built in onCreate by createModelDelegate; setModel replaces it.
	 */
	protected IModel model;

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//Fragment跳转
	// /////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 进页面时触发
	 */
	@Override
	public void onEnter(Object inObject) {
		// goToThisFragment calls this before its transaction commits, so the argument hooks may
		// run before onCreate and before any view exists.
		setArgument(inObject);
	}

	/**
	 * The data the page is entered with.
	 */
	public void setArgument(Object argument) {
		// mDataIn is set first, so each hook below can read it too.
		mDataIn = argument;
		setParams(argument);
		setData(argument);
		onArgumentsSet(argument);
		applyArguments(argument);
		setParameter(argument);
		setInitialData(argument);
	}

	/**
	 * The data the page is entered with, under the names the pages use for it; each is called once
	 * from setArgument.
	 */
	public void setParams(Object params) {
	}

	public void setData(Object data) {
	}

	public void onArgumentsSet(Object args) {
	}

	public void applyArguments(Object args) {
	}

	public void setParameter(Object args) {
	}

	public void setInitialData(Object data) {
	}

	/**
	 * 出页面是触发
	 */
	@Override
	public void onLeave() {
	}

	@Override
	public void addComponent(LifeCycleComponent component) {
		mComponentContainer.addComponent(component);
	}


	public void onVisibleChangedToUser(boolean isVisibleToUser, boolean triggeredByHint) {
		// Becoming visible notifies components and records a page view; becoming hidden notifies
		// components and calls onHide. All four hooks then get the same pair of arguments.
		if (isVisibleToUser) {
			mComponentContainer.onBecomesVisibleFromTotallyInvisible();
			trackPageView();
		} else {
			mComponentContainer.onBecomesTotallyInvisible();
			onHide();
		}
		dispatchVisibility(isVisibleToUser, triggeredByHint);
		onVisibleChanged(isVisibleToUser, triggeredByHint);
		onUserVisible(isVisibleToUser, triggeredByHint);
		onVisibilityChanged(isVisibleToUser, triggeredByHint);
	}

	/**
	 * Hooks for the page becoming visible or hidden to the user; the second argument is true when
	 * the change came from setUserVisibleHint (a pager tab switch) rather than resume or pause.
	 */
	public void dispatchVisibility(boolean visible, boolean byHint) {
	}

	public void onVisibleChanged(boolean visible, boolean byHint) {
	}

	public void onUserVisible(boolean visible, boolean byHint) {
	}

	public void onVisibilityChanged(boolean visible, boolean byHint) {
	}

	/**
	 * Records that the page was shown; called each time it becomes visible.
	 */
	protected void trackPageView() {
	}

	protected void onHide() {
	}

	protected void hideKeyBoard() {
		// Does nothing when no view in the activity has focus; needs the fragment attached.
		final View v = getActivity().getCurrentFocus();
		if (null == v) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	protected void hideSoftInput() {
		hideKeyBoard();
	}

	/**
	 * Made by loadingDialog() and dropped by dismissLoadingDialog, so listeners set on it last
	 * only until the next dismiss.
	 */
	private CustomProgressDialog loadingDialog;

	/**
	 * The waiting dialog of the page, made on first use.
	 */
	private CustomProgressDialog loadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(getActivity());
		}
		return loadingDialog;
	}

	public void showLoadingDialog(CustomProgressDialog.BackListener backListener) {
		// Skipped when detached or finishing, since the dialog needs a live activity window.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// A null listener keeps whatever listener the existing dialog already has.
		if (backListener != null) {
			loadingDialog().setBackListener(backListener);
		}
		loadingDialog().show();
	}

	public void showLoadingDialog(CustomProgressDialog.CancelListener cancelListener) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (cancelListener != null) {
			loadingDialog().setCancelListener(cancelListener);
		}
		loadingDialog().show();
	}

	public void showProgressDialog(CustomProgressDialog.BackListener backListener) {
		showLoadingDialog(backListener);
	}

	/**
	 * Shows the waiting dialog; the listener is told when it closes.
	 */
	public void showDialog(final CustomProgressDialog.Listener listener) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// A null listener clears any dismiss listener; otherwise closing the dialog calls
		// listener.onClosed.
		loadingDialog().setOnDismissListener(listener == null ? null : new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onClosed();
			}
		});
		loadingDialog().show();
	}

	public void releaseDialog() {
		dismissLoadingDialog();
	}

	/**
	 * What the back key does while the waiting dialog shows.
	 */
	public void setBackListener(CustomProgressDialog.BackListener backListener) {
		loadingDialog().setBackListener(backListener);
	}

	/**
	 * Hides the dialog but keeps it for the next show.
	 */
	public void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
	}

	public void dismissLoadingDialog() {
		// Dropping the instance means the next show builds a fresh dialog without the old
		// listeners.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void dismissProgressDialog() {
		dismissLoadingDialog();
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. If that permission was denied and the request code is
        // positive, the activity behind DialogActivityManager's intent for that code is started.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if(requestCode>0){
                Intent intent = DialogActivityManager.getInstance().getPermissionDialogIntent(requestCode);
                startActivity(intent);
            }
        }
    }
}
