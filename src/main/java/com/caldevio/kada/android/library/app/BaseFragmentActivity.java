/*
 * Hosts a stack of BaseFragments inside the container given by getContainerId. Each push either
 * shows an existing fragment found by tag or adds a new instance, records a back-stack entry named
 * by that tag, and makes the fragment currentFragment. Pops find the new top entry, restore
 * currentFragment from it and deliver data through onBackResult or onReturn. Back presses go to
 * the current fragment first, and the activity finishes when one entry or fewer remains.
 * Start-mode exit animations, keyboard helpers and runWithProgress overloads mirror BaseActivity.
 */
package com.caldevio.kada.android.library.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.android.library.R;
import com.caldevio.kada.android.library.app.TaskRunner.IndexedTask;
import com.caldevio.kada.android.library.app.TaskRunner.RangedTask;
import com.caldevio.kada.android.library.app.TaskRunner.ResultCallback;
import com.caldevio.kada.android.library.handler.MainHandler;
import com.ryg.dynamicload.DLBasePluginFragmentActivity;
import com.ryg.dynamicload.internal.DLIntent;

import java.util.concurrent.Callable;

public abstract class BaseFragmentActivity extends DLBasePluginFragmentActivity implements Handler.Callback{
	/**
	 * Returning 0 makes every push and replace do nothing.
	 */
	protected abstract int getContainerId();
	protected BaseFragment currentFragment;
	
	private int startMode = 0;
	protected MainHandler uiHandler = null;
    private boolean resumed = false;
	/**
	 * Fragment animation modes for showFragment. They are separate from the start-mode values 1
	 * and 2 stored in the intent extra.
	 */
	private final int MODE_NONE = 0;
	private final int MODE_BOTTOM = 1;
	private final int MODE_RIGHT = 2;

	public MainHandler getUiHandler() {
		if (uiHandler == null) {
			uiHandler = new MainHandler(Looper.getMainLooper(), this);
		}
		return uiHandler;
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	/**
	 * Unlike BaseActivity, this only tags the started activity and leaves this activity's own
	 * startMode unchanged.
	 */
	public int startSlideActivity(DLIntent intent) {
		intent.putExtra("__activityStartMode__", 1);
		return super.startPluginActivity(intent);
	}
	public int startBottomSlideActivity(DLIntent intent) {
		intent.putExtra("__activityStartMode__", 2);
		return super.startPluginActivity(intent);
	}
	
	@Override
	public void finish() {
		super.finish();
		if (startMode == 1) {
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else if (startMode == 2) {
			overridePendingTransition(0, R.anim.slide_out_to_bottom);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, ahead of any content being set, because window features
		// cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which means no custom exit animation.
		startMode = getIntent().getIntExtra("__activityStartMode__", 0);
		ActivityHelper.registerActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityHelper.unregisterActivity(this);
		if (uiHandler != null) {
			uiHandler.release();
			uiHandler = null;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }


	protected boolean isBackBlocked() {
		return false;
	}
	
	public void pushFragmentFromBottom(Class<?> fragmentClass, Object data) {
		showFragment(fragmentClass, data, MODE_BOTTOM);
	}
	
	public void pushFragmentFromRight(Class<?> fragmentClass, Object data) {
		showFragment(fragmentClass, data, MODE_RIGHT);
	}
	
	public void replaceFragment(Class<?> fragmentClass, Object data) {
		showFragment(fragmentClass, data, MODE_NONE);
	}
	
	private void showFragment(Class<?> fragmentClass, Object data, int animMode) {
		int containerId = getContainerId();
		if (containerId != 0) {
			FragmentRequest request = new FragmentRequest();
			request.fragmentClass = fragmentClass;
			request.data = data;
			commitFragment(request, containerId, animMode);
		}
	}

	/**
	 * The default tag is Class.toString(), for example "class com.example.HomeFragment".
	 * popToFragment looks up fragments by fragmentClass.toString() rather than through this
	 * method, so it only finds fragments whose tag matches that default.
	 */
	protected String getFragmentTag(FragmentRequest request) {
		return new StringBuilder(request.fragmentClass.toString()).toString();
	};

	private void commitFragment(FragmentRequest request, int containerId, int animMode) {
		Class fragmentClass = request.fragmentClass;
		if (fragmentClass != null) {
			try {
				String tag = getFragmentTag(request);
				FragmentManager fragmentManager = getSupportFragmentManager();
				// An existing fragment with the tag is reused. Otherwise the class is created
				// through its public no-argument constructor and must be a BaseFragment, or the
				// cast throws. Instantiation failures are only printed, and nothing is committed.
				BaseFragment fragment = (BaseFragment)fragmentManager.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = (BaseFragment)fragmentClass.newInstance();
				}
				// onLeave goes to the previous fragment only when a different one is being shown.
				if (currentFragment != null && currentFragment != fragment) {
					currentFragment.onLeave();
				}
				fragment.setPendingData(request.data);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// An already added fragment is just shown, with no custom animation. A new one
				// gets the enter animation, plus the matching slide-out as its pop-exit animation
				// for when its entry is popped.
				if (fragment.isAdded()) {
					transaction.show(fragment);
				} else {
					if (animMode == MODE_BOTTOM) {
						transaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
					} else if (animMode == MODE_RIGHT) {
						transaction.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
					}
					transaction.add(containerId, fragment, tag);
				}
				currentFragment = fragment;
				// Every push adds an entry named by the tag, even when showing an already added
				// fragment, so the same name can appear more than once.
				// popBackStackImmediate(name, 0) stops at the most recent entry with that name.
				transaction.addToBackStack(tag);
				// Commits even after the activity state is saved; such a change is not kept in the
				// saved state.
				transaction.commitAllowingStateLoss();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void popToFragment(Class<?> fragmentClass, Object data) {
		if (fragmentClass == null) {
			return;
		}
		// The target receives onBackResult before the entries above it are popped, and flag 0
		// keeps the named entry itself on the stack. If no fragment has that tag, no data is
		// delivered.
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentClass.toString());
		if (fragment != null) {
			currentFragment = fragment;
			fragment.onBackResult(data);
		}
		getSupportFragmentManager().popBackStackImmediate(fragmentClass.toString(), 0);
	}
	
	public void popFragment(Object data) {
		getSupportFragmentManager().popBackStackImmediate();
		// Data goes to the new top only when an entry remains after the pop.
		if (restoreCurrentFragment() && currentFragment != null) {
			currentFragment.onBackResult(data);
		}
	}
	
	public void popToRoot(Object data) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pops down to the root entry, which is kept and receives the data. With 4 entries,
		// the loop pops 3.
		while (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStackImmediate();
		}
		if (restoreCurrentFragment() && currentFragment != null) {
			currentFragment.onBackResult(data);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (isBackBlocked()) {
			return;
		}
		boolean navigateBack = true;
		if (currentFragment != null) {
			navigateBack = !currentFragment.interceptBack();
		}
		if (navigateBack) {
			navigateBack();
		}
	}
	
	/**
	 * Returns true for any non-empty stack. currentFragment changes only when the top entry's name
	 * finds a BaseFragment; otherwise it keeps its previous value.
	 */
	private boolean restoreCurrentFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		int backCount = fragmentManager.getBackStackEntryCount();
		if (backCount > 0) {
			FragmentManager.BackStackEntry top = fragmentManager.getBackStackEntryAt(backCount - 1);
			Fragment fragment = fragmentManager.findFragmentByTag(top.getName());
			if (fragment != null && fragment instanceof BaseFragment) {
				currentFragment = (BaseFragment)fragment;
			}
			return true;
		}
		return false;
	}
	
	protected void navigateBack() {
		// With one entry, such as the root fragment, back finishes the activity instead of popping
		// to an empty container. Otherwise the top entry is popped and the revealed fragment gets
		// onReturn.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			this.finish();
		} else {
			getSupportFragmentManager().popBackStackImmediate();
			if (restoreCurrentFragment() && currentFragment != null) {
				currentFragment.onReturn();
			}
		}
	}

	protected void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Hides the keyboard from the focused view, if there is one, then toggles it with
	 * SHOW_IMPLICIT.
	 */
	public void toggleKeyboardForced() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	public void showKeyboardAtView(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Uses the SHOW_FORCED flag, unlike toggleKeyboardForced.
	 */
	public void toggleKeyboardImplicit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Removes the fullscreen flag and adds the force-not-fullscreen flag so that the status bar is
	 * shown.
	 */
	protected void showStatusBar() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	/**
	 * Same defaults as in BaseActivity: default message, no title, a cancelable dialog and no
	 * error callback unless one is given.
	 */
	protected <T> void runWithProgress(Callable<T> callable, ResultCallback<T> callback) {
		TaskRunner.run(this, null, "载入中...", true, callable, callback, null, false);
	}

	protected <T> void runWithProgress(boolean cancelable, Callable<T> callable, ResultCallback<T> callback) {
		TaskRunner.run(this, null, "载入中...", cancelable, callable, callback, null, false);
	}

	protected <T> void runWithProgress(CharSequence title, CharSequence message, Callable<T> callable, ResultCallback<T> callback) {
		TaskRunner.run(this, title, message, true, callable, callback, null, false);
	}

	protected <T> void runWithProgress(CharSequence title, CharSequence message, boolean cancelable, Callable<T> callable, ResultCallback<T> callback) {
		TaskRunner.run(this, title, message, cancelable, callable, callback, null, false);
	}

	protected <T> void runWithProgress(int titleResId, int messageResId, Callable<T> callable, ResultCallback<T> callback) {
		runWithProgress(titleResId, messageResId, true, callable, callback, null);
	}

	protected <T> void runWithProgress(int titleResId, int messageResId, boolean cancelable, Callable<T> callable, ResultCallback<T> callback) {
		runWithProgress(titleResId, messageResId, cancelable, callable, callback, null);
	}

	protected <T> void runWithProgress(int titleResId, int messageResId, boolean cancelable, Callable<T> callable, ResultCallback<T> callback, ResultCallback<Exception> errorCallback) {
		TaskRunner.run(this, titleResId, messageResId, cancelable, callable, callback, errorCallback);
	}
	
	protected <T> void runWithProgress(int msgResId, IndexedTask<T> task, ResultCallback<T> workCallback) {
		runWithProgress(msgResId, task, workCallback, null);
	}

	protected <T> void runWithProgress(int msgResId, IndexedTask<T> task, ResultCallback<T> workCallback, ResultCallback<Exception> errorCallback) {
		TaskRunner.run(this, msgResId, task, workCallback, errorCallback);
	}

	protected <T> void runWithProgress(int titleResId, int messageResId, RangedTask<T> task, ResultCallback<T> workCallback, ResultCallback<Exception> errorCallback) {
		TaskRunner.run(this, titleResId, messageResId, task, workCallback, errorCallback);
	}
}
