/*
 * Builds a horizontal row of tab views, one inflated item per TabItem constant, each given an
 * equal share of the screen width, and tracks the current selection in selectedView and
 * selectedTab. addTabs has to run before selectTab, because selectTab clears the old selection
 * through selectedView without a null check. A click changes the selection only when a listener is
 * registered and the clicked view's id maps to a TabItem other than the current one. It then
 * notifies the listener and plays a short scale animation on that tab's icon.
 */
package com.caldevio.kada.main.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;

/**
 * Custom action bar tab
 */
public class ActionBarCustomTab extends LinearLayout implements View.OnClickListener{
	public static final String CURSOR_LAST_TIME = "cursor_last_time";
	
	private Context context;
	private View selectedView;
	 private TabItem selectedTab;
	private GestureDetector gestureDetector;
	private TabGestureListener gestureListener;
	private OnTabClickListener tabClickListener;

	public ActionBarCustomTab(Context context) {
		super(context);
		this.context = context;
	}
	public ActionBarCustomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void reset() {
	}
	
	/**
	 * 添加可选项tag 
	 * @param inflater
	 */
	public void addTabs(LayoutInflater inflater, TabItem defaultTab) {
		
		int width_screen = getContext().getResources().getDisplayMetrics().widthPixels;
		TabItem[] tabs = TabItem.values();
		for (TabItem tab : tabs) {
			View rootView = inflater.inflate(R.layout.main_tab_item, null);
			rootView.setId(tab.viewId);
			
			TextView textView = (TextView) rootView.findViewById(R.id.tv_name);
			textView.setText(tab.nameRes);
			
			ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
			iconView.getLayoutParams().height = tab.iconSize;
			iconView.getLayoutParams().width = tab.iconSize;
			iconView.setImageDrawable(this.context.getResources().getDrawable(tab.iconRes));
			
			bindTab(rootView, tab);
			rootView.setOnClickListener(this);

			// Integer division gives each item a fixed width, so for example a 1080 px screen with
			// 4 tabs gives 270 px per item, and any remainder pixels are left unused.
			LinearLayout.LayoutParams itemParams = new LayoutParams(width_screen/TabItem.values().length, LayoutParams.MATCH_PARENT);
			this.addView(rootView, itemParams);
			// defaultTab must not be null, because equals is called on it. If it matches no
			// constant, selectedView stays null and later selectTab calls will fail.
			if(defaultTab.equals(tab)){
				rootView.setSelected(true);
				this.selectedView = rootView;
				this.selectedTab = tab;
			}
		}
	}
	
	
	/**
	 * Matches the tab by its child view id and updates the selection without calling the click
	 * listener. A tab whose view is not found is ignored and leaves the current selection as it
	 * was.
	 */
	public void selectTab(TabItem tab){
		View nextView = this.findViewById(tab.getViewId());
		if(nextView != null){
			selectedView.setSelected(false);
			selectedView = nextView;
			this.selectedTab = tab;
			selectedView.setSelected(true);
		}
	}
	
	public void setTabClickListener(OnTabClickListener tabClickListener){
		this.tabClickListener = tabClickListener;
	}
	private void bindTab(View rootView, TabItem tab) {
		switch (tab) {
		case PARENT:
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Receives the TabItem chosen by a user click; selectTab never calls it.
	 */
	public static interface OnTabClickListener{
		public void onClick(TabItem tab);
	}
	
	@Override
	public void onClick(View view) {
		if(this.tabClickListener != null){
			TabItem defaultTab = TabItem.BOOKS;
			TabItem nextTab = TabItem.fromViewId(view.getId());
			
			// A click on the tab that is already selected does nothing: the listener is not called
			// and no animation plays.
			if(nextTab != null && nextTab != this.selectedTab){
				if(this.selectedView!= null){
					this.selectedView.setSelected(false);
				}
				this.selectedView = view;
				this.tabClickListener.onClick(nextTab);
				this.selectedView.setSelected(true);
				this.selectedTab = nextTab;

				final View icon = (View) view.findViewById(R.id.icon);
				// Cancels any animation still running on the icon, so that rapid clicks restart
				// the scale effect instead of stacking effects.
				icon.clearAnimation();
				ScaleAnimator anim = new ScaleAnimator(1.3f);
				anim.setDuration(200);
				anim.setInterpolator(new LinearInterpolator());
				anim.target(icon).start();
			}
		}
	}
	private class TabGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		private TabItem selectedTab;
		public void setSelectedTab(TabItem selectTab){
			this.selectedTab = selectTab;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

	}

}
