/*
 * Reports on every measure pass whether the soft keyboard appears to be shown. It compares the
 * screen height, minus the top of the window's visible frame, with the proposed height, and treats
 * a gap of more than 128 pixels as the keyboard showing.
 */
package com.caldevio.kada.android.library.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard  extends LinearLayout {
    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public static interface SoftKeyboardVisibleListener {
    	public void onSoftKeyboardShown(boolean isShowing);
    }
    
    private SoftKeyboardVisibleListener listener;
    
    public void setSoftKeyboardVisibleListener(SoftKeyboardVisibleListener listener) {
    	this.listener = listener;
    }
 
    private Rect rect = new Rect();
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		    // If the context is not an Activity, the cast throws, the exception is swallowed, and
		    // the listener is not called; measuring still proceeds.
		    final Activity activity = (Activity)getContext();
		    rect.set(0, 0, 0, 0);
		    //this on is a LinearLayout, U can get DecorView by calling getWindow().getDecorView().
		    //Otherwise, U can use RootView instead.
		    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		    final int statusBarHeight = rect.top;
		    final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		    // For example, a screen of 1280, a top of 50 and a proposed height of 700 give 530,
		    // which is more than 128 and reports true.
		    final int diff = (screenHeight - statusBarHeight - proposedheight);
		    if (listener!= null) {
		    	listener.onSoftKeyboardShown(diff > 128);
		    }
		} catch (Exception e) {
		}
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
