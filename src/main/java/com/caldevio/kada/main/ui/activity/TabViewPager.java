/*
 * A ViewPager whose swiping can be switched off, and which blocks all touches while the given
 * FragmentManager has back stack entries.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabViewPager extends android.support.v4.view.ViewPager{
	private FragmentManager fragmentManager;
	/**
	 * 是否可以滚动
	 */
	private boolean scrollable = true;
	
	public TabViewPager(Context context) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is disabled the pager neither intercepts nor handles touches, so child
		// views get them.
		if(!this.scrollable) {
			return false;
		}
		boolean b=false;
		// An IllegalArgumentException from the superclass is printed and treated as not
		// intercepting.
		try{
			b=super.onInterceptTouchEvent(ev);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		return b;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!this.scrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any back stack entry makes the pager consume every touch, so neither it nor its pages
		// react.
		if(fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	/**
	 * 切换是否允许滚动。
	 */
	public void toggleScrollable() {
		this.scrollable = !this.scrollable;
	}
	public void setCanScroll(boolean can){
		this.scrollable=can;
	}
	public boolean isScrollable(){
		return this.scrollable;
	}
}
