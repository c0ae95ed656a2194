/*
 * Base activity that stacks BaseFragment pages in a container and records app-level usage.
 * onCreate finishes at once when the rest or sleep screen is on top. Otherwise it registers with
 * ActivityHelper, builds a model from the intent and, for a non-zero getLayoutId, inflates and
 * binds the layout and runs the doInit hooks. The pushFragmentToBackStack variants add or reshow a
 * fragment by tag, calling onLeave on the old page and onEnter on the new one. The back key goes
 * to the activity, then to the current fragment, then pops the stack and calls onBack on the new
 * top. finish picks its exit transition from the mode this instance last used to start another
 * activity.
 */
package com.caldevio.kada.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.SafeHandler;
import com.caldevio.kada.main.listener.OnInitListener;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.RestActivity;
import com.caldevio.kada.main.ui.activity.SleepActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logger.LogHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity implements Handler.Callback, OnInitListener, IController{
	protected View rootView;
	private Unbinder unbinder;

	/**
	 * Start modes: None adds no animation, and Bottom and Right choose the slide animations in
	 * goToThisFragment and finish.
	 */
	private final int Push_Anim_None = 0x00;
	private final int Push_Anim_Bottom_IN_OUT = 0x01;
	private final int Push_Anim_Right_IN_OUT = 0x02;

	public BaseFragmentActivity() {
	}

	/**
	 * Set by pushActivity or presentActivity and read by finish; None leaves the default
	 * transition.
	 */
	private int mActivityStartMode = Push_Anim_None;

	public void pushActivity(Intent intent) {
		if (intent == null) {
			return;
		}
		// The mode goes into an extra on the intent and into this activity's own field, which
		// finish reads later.
		intent.putExtra("__activityStartMode__", Push_Anim_Bottom_IN_OUT);
		this.mActivityStartMode = Push_Anim_Bottom_IN_OUT;
		this.startActivity(intent);

	}

	public void presentActivity(Intent intent) {
		if (intent == null) {
			return;
		}
		intent.putExtra("__activityStartMode__", Push_Anim_Right_IN_OUT);
		this.mActivityStartMode = Push_Anim_Right_IN_OUT;
		this.startActivity(intent);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 休息或睡眠页面在最上层时不打开新页面
		Activity topActivity = ActivityHelper.getTopActivity();
		// When a rest or sleep screen is on top, the new activity finishes at once and skips
		// registration, the model and the layout.
		if (topActivity instanceof RestActivity || topActivity instanceof SleepActivity) {
			finish();
			return;
		}
		ActivityHelper.registerActivity(this);
		model = createModelDelegate();
		// The model holds the launch intent; onNewIntent replaces it.
		model.setIntent(this.getIntent());
		if (getLayoutId()!=0) {
			// Inflated with no parent and bound against the activity, then the doInit hooks run in
			// the order view, listener, data; subclasses such as BaseFromFragmentActivity place
			// their fragment in doInitView.
			rootView = LayoutInflater.from(this).inflate(getLayoutId(),null);
			setContentView(rootView);
			unbinder = ButterKnife.bind(this);
			doInitView();
			doInitListener();
			doInitData();
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		model.setIntent(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// visible follows resume and pause and is read through isVisible.
		visible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		visible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the whole app has left the foreground, sets the start-commit flag and logs an app
		// exit event; onRestart logs an app start under the same check.
		if (!AppUtils.isAppOnForeground()) {
			UserHabitService.getInstance().setIsAppStartCommit(true);
			UserHabitService.getInstance().track(UserHabitService.newUserHabit("app退出", "appexit", TimeUtil.currentTime()));

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!AppUtils.isAppOnForeground()) {
			UserHabitService.getInstance().setIsAppStartCommit(true);
			UserHabitService.getInstance().track(UserHabitService.newUserHabit("app启动", "appstart", TimeUtil.currentTime()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also forwarded to ShareProvider.
		ShareProvider.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is overridden after super.finish, chosen by the mode last stored by
		// pushActivity or presentActivity; None keeps the system default.
		if (mActivityStartMode == Push_Anim_Bottom_IN_OUT) {
			this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else if (mActivityStartMode == Push_Anim_Right_IN_OUT) {
			this.overridePendingTransition(0, R.anim.slide_out_to_bottom);
		}
	}

	@Override
	protected void onDestroy() {
		// Errors from super.onDestroy are swallowed so that the unregistering and cleanup below
		// still run.
		try{
			super.onDestroy();
		}catch (Throwable e){

		}
		if(this instanceof LoginOrRegisterActivity){
			ActivityHelper.unregisterActivity(this,false);
		}else{
			ActivityHelper.unregisterActivity(this);
		}

		// After destroy, getModel returns null.
		model = null;
		if(mHandler!=null){
			mHandler.destroy();
			mHandler = null;
		}
		// Unbind errors are logged rather than thrown.
		if (unbinder != null) {
			try {
				unbinder.unbind();
			}catch (Throwable e){
				LogHelper.printStackTrace(e);
			}
		}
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

	public boolean isVisible() {
		return this.visible;
	}

	private boolean visible = false;

	/**
	 * Page last pushed, or found on top after a pop; it gets the back key before doReturnBack.
	 */
	protected BaseFragment mCurrentFragment;

	/**
	 * present slides in from the bottom, push from the right, and NoAnim has no animation; all do
	 * nothing when getFragmentContainerId returns 0.
	 */
	public void presentFragmentToBackStack(Class<?> cls, Object data) {
		this.pushFragmentToBackStack(cls, data, Push_Anim_Bottom_IN_OUT);
	}

	public void pushFragmentToBackStack(Class<?> cls, Object data) {
		this.pushFragmentToBackStack(cls, data, Push_Anim_Right_IN_OUT);
	}

	public void pushFragmentToBackStackNoAnim(Class<?> cls, Object data) {
		this.pushFragmentToBackStack(cls, data, Push_Anim_None);
	}

	private void pushFragmentToBackStack(Class<?> cls, Object data, int pushAnimMode) {
		int id = this.getFragmentContainerId();
		if (id != 0) {
			FragmentParam param = new FragmentParam();
			param.cls = cls;
			param.data = data;
			this.goToThisFragment(param, id, pushAnimMode);
		}
	}

	//可由子类实现，获取自定义Tag
	protected String getFragmentTag(FragmentParam fp) {
		// The default tag is the class's toString, e.g. "class a.b.Page", so one instance per
		// class is found and reused; override to allow several.
		return new StringBuilder(fp.cls.toString()).toString();
	}

    /**
     * Return 0 to turn off fragment pushing.
     */
    protected abstract int getFragmentContainerId();

	private void goToThisFragment(FragmentParam param, int resId, int pushAnimMode) {
		if (param.cls == null) {
			return;
		}
		try {
			String tag = this.getFragmentTag(param);
			FragmentManager fm = this.getSupportFragmentManager();
			// A fragment already known under this tag is reused; otherwise a new one is made with
			// the no-argument constructor. A class that is not a BaseFragment fails the cast with
			// an uncaught ClassCastException.
			BaseFragment target = (BaseFragment) fm.findFragmentByTag(tag);
			if (target == null) {
				target = (BaseFragment)param.cls.newInstance();
			}
			// onLeave goes to the old page only when a different page is shown.
			if (mCurrentFragment != null && mCurrentFragment != target) {
				mCurrentFragment.onLeave();
			}
			//We assume onEnter always be called.
			target.onEnter(param.data);
			FragmentTransaction ft = fm.beginTransaction();
			// An added fragment is only shown and keeps its state, and the animations apply only
			// to a new add. The previous page is not hidden or removed, so the new one sits over
			// it in the same container.
			if (target.isAdded()) {
				ft.show(target);
			} else {
				if (pushAnimMode == Push_Anim_Bottom_IN_OUT) {
					ft.setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
				} else if (pushAnimMode == Push_Anim_Right_IN_OUT) {
					ft.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
				}
				ft.add(resId, target, tag);
			}
			mCurrentFragment = target;
			// Each push adds a back-stack entry named by the tag, even when reshowing;
			// tryToUpdateCurrentAfterPop finds fragments by that name.
			ft.addToBackStack(tag);
			// Allowing state loss lets a push after onSaveInstanceState go through instead of
			// throwing, though the entry may not survive a restore.
			ft.commitAllowingStateLoss();
		} catch (InstantiationException e) {
			LogHelper.printStackTrace(e);
		} catch (IllegalAccessException e) {
			LogHelper.printStackTrace(e);
		}
	}


	@Override
	public void onBackPressed() {
		// Back goes in this order: the activity's processBackPressed, the current fragment's, then
		// doReturnBack.
		if (this.processBackPressed()) {
			return;
		}
		if (mCurrentFragment == null || !(mCurrentFragment.processBackPressed())) {
			doReturnBack();
		}
	}

	protected boolean processBackPressed() {
		return false;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//Activity中标准消息处理
	// /////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean processMessage(int message, Object... args) {

		if (this.processMessageDelegate(message, args)) {
			return true;
		}
		return false;
	}

	// 由子类负责处理
	protected boolean processMessageDelegate(int message, Object... args) {
		// Both system events just finish the activity; any other code returns false.
		switch (message) {
			case IController.SYS_EVENT_BACK_IMMEDIATE:
				finish();
				return true;
			case IController.SYS_EVENT_BACK_TO_MAIN_IF_NEED:
				finish();
				return true;
			default:
		}
		return false;
	}

	protected IModel model;

	protected IModel createModelDelegate() {
		return new Model();
	}

	@Override
	public void setParentController(IController controller) {

	}

	@Override
	public IController getParentController() {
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

	protected void doReturnBack() {
		// With one entry or none, back finishes the activity rather than emptying the container;
		// e.g. with a single pushed page, back finishes.
		if (this.getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			this.finish();
		} else {
			// The pop is synchronous so that the new top entry can be read at once.
			this.getSupportFragmentManager().popBackStackImmediate();
			if (this.tryToUpdateCurrentAfterPop()) {
				if (mCurrentFragment != null) {
					mCurrentFragment.onBack();
				}
			}
		}
	}

	private boolean tryToUpdateCurrentAfterPop() {
		FragmentManager fm = this.getSupportFragmentManager();
		int size = fm.getBackStackEntryCount();
		if (size > 0) {
			// The top entry's name is the tag from goToThisFragment. If no fragment has that tag,
			// mCurrentFragment keeps its old value while true is still returned.
			String name = fm.getBackStackEntryAt(size - 1).getName();
			Fragment target = fm.findFragmentByTag(name);
			if (target != null && target instanceof BaseFragment) {
				mCurrentFragment = (BaseFragment) target;
			}
			return true;
		}
		return false;
	}




	protected void hideKeyBoard() {
		final View v = this.getCurrentFocus();
		if (null == v) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/***
	 * 隐藏当前打开的键盘，请使用此方法。
	 */
	public void hideKeyboardForCurrentFocus(){
		// Falls back to the decor view's window token when nothing has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(this.getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0);
		} else {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/***
	 * 显示输入法
	 * @param view 接受软键盘输入的编辑文本或其它视图
	 */
	public void showKeyboardAtView(View view){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/***
	 * 强制显示键盘
	 */
	public void forceShowKeyboard(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}


	/** 页面是否是横屏或竖屏，改变系统的UI显示效果
	* @param orientation {@link android.content.res.Configuration#orientation}
	*/
	public void setSystemUiStatusByOrientation(int orientation) {
		View decorView = getWindow().getDecorView();
		// Portrait lays the content out behind the bars and hides the navigation bar; landscape
		// also hides the status bar, and any other value acts like portrait. Immersive sticky is
		// added on KitKat and later.
		int systemStatus = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			systemStatus |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			systemStatus |= 0;
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			systemStatus |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		decorView.setSystemUiVisibility(systemStatus);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}


	protected SafeHandler mHandler = null;

    /**
     * Lazily made main-looper handler that calls handleMessage here; onDestroy destroys and clears
     * it.
     */
    public SafeHandler getHandler() {
        if(mHandler==null){
            mHandler = new SafeHandler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ShareProvider sees every permission result first. Then, if the first permission was
        // denied and the request code is positive, DialogActivityManager's intent for that code is
        // started.
        ShareProvider.onRequestPermissionsResult(this, requestCode, grantResults);

        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            //用户没有授权
            if(requestCode>0){
                Intent intent = DialogActivityManager.getInstance().getPermissionDialogIntent(requestCode);
                startActivity(intent);
            }
        }
    }
}
