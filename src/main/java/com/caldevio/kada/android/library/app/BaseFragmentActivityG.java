package com.caldevio.kada.android.library.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import com.caldevio.kada.android.library.R;
import com.caldevio.kada.android.library.gesture.swipe.GestureListener;
import com.caldevio.kada.android.library.gesture.swipe.SwipeCallback;
import com.caldevio.kada.android.library.gesture.swipe.SwipeListener;

/**
 * Base activity without a title bar that can optionally finish itself when the user swipes back.
 */
public abstract class BaseFragmentActivityG extends BaseFragmentActivity {

	protected FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this stays ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * Finishes the activity.
	 */
	public void restoreCurrentFragment() {
		super.finish();
	}

	//支持滑动返回
	protected boolean swipeEnabled = false;
	public GestureListener swipeListener;
	private GestureDetector gestureDetector;
	private SwipeListener swipeCallback;

	public void enableSwipeBack() {
		initSwipeBack(true);
	}

	/**
	 * Initializes swipe back functionality.  
	 * @param backEnabled = whether the user should swipe back to previous activity or not.
	 */
	public void initSwipeBack(final boolean backEnabled) {
		// This must run before setSwipeCallback, which dereferences swipeListener, and before any
		// touch is routed through gestureDetector.
		swipeListener = new GestureListener();
		gestureDetector = new GestureDetector(this, swipeListener);

		setSwipeCallback(new SwipeCallback() {
			@Override
			public void onSwipeBack() {
				// backEnabled is captured once here. A swipe only finishes the activity if it was
				// true, and a cancel only reaches the hook while swipeEnabled is set.
				if (backEnabled) {
					exitWithSlideOut();
				}
			}

			@Override
			public void onEdgeSwipe() {
				if(swipeEnabled){
					onSwipeCancelled();
				}
			}
		});
	}

	protected void onSwipeCancelled() {
		// Hook for subclasses; does nothing by default.
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	protected void exitWithSlideOut() {
		finish();
		// Do exit operations and transition.
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	private void configureEdgeSize(GestureListener swipeListener) {
		try {
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			swipeListener.setEdgeSize(screenWidth, 4);
		} catch (Throwable t) {
		}
	}

	public void setSwipeCallback(SwipeListener swipeCallback) {
		this.swipeCallback = swipeCallback;
		swipeListener.setListener(swipeCallback);
	}

	/**
	 * Gets the dispatched event from hardware and decides if it's part of a swipe gesture or not.
	 * After that, activates the swipe action through the callback methods of GestureCallback.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = true;
		// Until initSwipeBack installs a callback, touches take the normal dispatch path.
		if (swipeCallback == null) {
			result = super.dispatchTouchEvent(event);
		} else {
			boolean consuming = gestureDetector.onTouchEvent(event);
			// Only the UP of a gesture the detector consumed, and not blocked by a subclass,
			// triggers the swipe. That UP is then kept from the views and reported as handled.
			// Every other event is dispatched normally.
			if (event.getAction() == MotionEvent.ACTION_UP && consuming && !this.shouldBlockSwipe()) {
				swipeListener.notifySwipe();
			} else {
				result = super.dispatchTouchEvent(event);
			}
		}

		return result;
	}

	/**
	 * Override to return true where a swipe must not close the activity.
	 */
	protected boolean shouldBlockSwipe() {
		return false;
	}

}
