/*
 * Base for plugin-hosted activities. It remembers how it was started so finish() can play the
 * matching exit animation, and it drops a launcher start that reaches an activity which is not the
 * task root. Instances that pass that check are registered with ActivityHelper until destroy. On
 * destroy it also strips drawables from the content view tree, clears the decor and dismisses the
 * progress dialog, which it creates on demand. The runWithProgress overloads fill in defaults and
 * pass the work on to TaskRunner.
 */
package com.caldevio.kada.android.library.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.android.library.R;
import com.caldevio.kada.android.library.app.TaskRunner.IndexedTask;
import com.caldevio.kada.android.library.app.TaskRunner.RangedTask;
import com.caldevio.kada.android.library.app.TaskRunner.ResultCallback;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;

import java.util.concurrent.Callable;

public class BaseActivity extends DLBasePluginActivity {
	
	/**
	 * 0 means no custom exit animation, 1 a side slide and 2 a slide to the bottom. onCreate
	 * overwrites it from the launching intent's extra.
	 */
	private int startMode = 0;
	CustomProgressDialog progressDialog;
    private boolean resumed = false;
	private boolean menuKeyBlocked = false;

	/**
	 * Besides tagging the started activity, this also sets the caller's own startMode, so the
	 * caller uses the same animation when it later finishes.
	 */
	public int startSlideActivity(DLIntent intent) {
		intent.putExtra("__activityStartMode__", 1);
		startMode = 1;
		return super.startPluginActivity(intent);
	}
	public int startBottomSlideActivity(DLIntent intent) {
	    intent.putExtra("__activityStartMode__", 2);
        startMode = 2;
	    return super.startPluginActivity(intent);
	}
	
	/**
	 * The transition is chosen after super.finish() so it replaces the default exit animation.
	 * Mode 1 slides out to the right; mode 2 slides out to the bottom with no enter animation.
	 */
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
		super.onCreate(savedInstanceState);
		// If a launcher MAIN intent reaches an activity that is not the task root, the app is
		// already running. Finishing here keeps the existing task in front instead of stacking a
		// new copy. The early return also skips ActivityHelper.registerActivity.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		ActivityHelper.registerActivity(this);

		Intent intent = getIntent();
        // A missing extra leaves startMode at 0.
        if (getIntent() != null) {
            startMode = intent.getIntExtra("__activityStartMode__", 0);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views are released before the decor is cleared, because afterwards the content view is
		// no longer reachable from the decor view.
		releaseViews(getWindow().getDecorView().findViewById(android.R.id.content));
		clearDecorViews();
		ActivityHelper.unregisterActivity(this);
		dismissProgressDialog();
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


	/**
	 * Always false here. Subclasses override it to swallow the menu key in onKeyDown.
	 */
	protected boolean isMenuKeyBlocked() {
		return menuKeyBlocked;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isMenuKeyBlocked() && keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any exception while clearing the decor children is ignored so that destroy can continue.
	 */
	private void clearDecorViews() {
		try {
			ViewGroup objContentView = (ViewGroup) this.getWindow().getDecorView();
			objContentView.removeAllViews();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Walks the tree depth-first, removing each background and, for image views, the image
	 * drawable, so the views drop their drawable references.
	 */
	@SuppressWarnings("deprecation")
	private void releaseViews(View v) {  
        if (v != null) {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(null);
			} else {
        		v.setBackgroundDrawable(null);
        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    				v.setBackground(null);
    			}
            }
            // ImageButton extends ImageView, so the cast holds for both.
            if (v instanceof ImageView || v instanceof ImageButton) {
            	((ImageView) v).setImageDrawable(null);
            }
            if (v instanceof ViewGroup) {  
            	for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {  
            		releaseViews(((ViewGroup) v).getChildAt(i));  
                }  
            }
        }
    }
	
	/**
	 * Uses a default message, no title, a cancelable dialog and no error callback. The other text
	 * overloads change only the title, message or cancelability.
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

	/**
	 * Resource-id variants go through the six-argument overload, which calls TaskRunner's
	 * resource-id form with an optional error callback.
	 */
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



	/**
	 * Created on first use and reused until dismissProgressDialog drops it.
	 */
	public CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
		}
		return progressDialog;
	}

	/**
	 * hide keeps the instance, so a later show reuses it with its last config.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null){
			progressDialog.hide();
		}
	}

	/**
	 * A null config keeps whatever config the dialog already has.
	 */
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
