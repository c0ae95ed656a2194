/*
 * Builds a page frame for fragments. It has a title bar, hidden until a title or visibility call
 * shows it, a frame that the page's own layout is inflated into, and a background image view
 * behind them. initContentView builds this frame and caches its views, so later setContentView
 * calls from a page land in the content frame instead of replacing the frame. Background setters
 * clear the image and set the view background, while the URL loaders clear the background and load
 * an image with a placeholder, so each kind replaces the other. The many setters funnel into
 * setTitleBarVisible, inflateContent and the background calls.
 */
package com.caldevio.kada.main.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.utils.ImageLoader;

public class TitleBasedFragment extends BaseFragment {

	protected TitleBar titleBar;
	protected FrameLayout contentContainer;
	protected LinearLayout container;
	protected View contentView;
	protected SimpleDraweeView background;
	/**
	 * The title bar as a layout that pages add their own views to.
	 */
	protected RelativeLayout titleBarLayout;
	protected RelativeLayout mHeaderLayout;
	protected View innerContentView;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);
		// contentContainer is still null here, so this call reaches super.setContentView; only
		// after the frame's views are looked up do later calls go into the content frame.
		setContentView(R.layout.fragment_with_titlebar);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		// Both layout fields refer to the same TitleBar view, used as a RelativeLayout.
		titleBarLayout = titleBar;
		mHeaderLayout = titleBar;
		// Hidden by default; showTitle or a visibility setter turns it on.
		titleBar.setVisibility(View.GONE);
		contentContainer = (FrameLayout) findViewById(R.id.content_cotainer);
		container = (LinearLayout) findViewById(R.id.container);
		background = (SimpleDraweeView) findViewById(R.id.background);
		setBackgroundResource(R.drawable.bg_mother_header);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
	}

	public void showTitle(String titleString) {
		setTitleBarVisible(true);
		titleBar.setTitle(titleString);
	}
	
	public void setTitle(String titleString) {
		showTitle(titleString);
	}

	public void setTitleText(String titleString) {
		showTitle(titleString);
	}

	public void useTitleBar(String titleString) {
		showTitle(titleString);
	}

	public void useTitleBar(boolean use) {
		setTitleBarVisible(use);
	}

	public void showProgress() {
		showLoadingDialog((CustomProgressDialog.BackListener) null);
	}

	public void dismissProgress() {
		dismissLoadingDialog();
	}

	public void setContentLayout(int layout) {
		inflateContent(layout);
	}

	public void setInnerContentView(int layout) {
		inflateContent(layout);
		// Points at the view just inflated; a later inflateContent call does not update this
		// field.
		innerContentView = contentView;
	}

	public FrameLayout getInnerContainer() {
		return contentContainer;
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void setTitleBarVisible(boolean visible) {
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleBarHidden(boolean hidden) {
		setTitleBarVisible(!hidden);
	}

	/**
	 * The page fills the title bar with its own views (through getTitleBarLayout).
	 */
	public void setCustomTitleBar(boolean custom) {
		setTitleBarVisible(custom);
	}

	/**
	 * Type 0 is a page without a title bar; any other type shows it.
	 */
	public void setTitleBarType(int type) {
		setTitleBarVisible(type != 0);
	}

	public RelativeLayout getTitleBarLayout() {
		return titleBarLayout;
	}

	public void setHeaderBackground(int resId) {
		titleBar.setBackgroundResource(resId);
	}

	/**
	 * The frame the content sits in; pages put bars over the content here.
	 */
	public FrameLayout getRootContainer() {
		return contentContainer;
	}

	public FrameLayout getContainerView() {
		return contentContainer;
	}

	/**
	 * Keeps the bottom of the content clear, for a bar laid over it.
	 */
	public void setBottomMargin(int bottomMargin) {
		if (contentView != null) {
			// The cast holds because setContentView2 gave the content FrameLayout params; with no
			// content yet, nothing happens.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
			lp.bottomMargin = bottomMargin;
			contentView.setLayoutParams(lp);
		}
	}

	public void setContentBottomMargin(int bottomMargin) {
		setBottomMargin(bottomMargin);
	}

	public void setBottomPadding(int paddingBottom) {
		setContentBottomPadding(paddingBottom);
	}

	/** After the title frame is built, a page's layout goes into the frame, below the title bar. */
	@Override
	public void setContentView(int layoutId) {
		if (contentContainer == null) {
			super.setContentView(layoutId);
		} else {
			inflateContent(layoutId);
		}
	}

	public void inflateContent(int layout) {
		// Inflated against contentContainer without attaching, so the layout root is built with
		// frame parameters. setContentView2 then replaces them with MATCH_PARENT and adds the
		// view, and each call adds another child on top of the earlier ones.
		View contentView = inflater.inflate(
				layout, contentContainer, false);
		setContentView2(contentView);
	}

	/** 内容直接放入FrameLayout，铺满容器 */
	public void setContentView2(View contentView) {
		// The field is set even for null, which makes the margin and padding setters do nothing.
		this.contentView = contentView;
		if (contentView == null)
			return;

		contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		contentContainer.addView(contentView);
	}
	
	/** 给content底部加上padding */
	public void setContentBottomPadding(int paddingBottom) {
		if (contentView != null)
			contentView.setPadding(0, 0, 0, paddingBottom);
	}
	
	public void setContentPadding(int left, int top, int right, int bottom) {
		if (contentView != null)
			contentView.setPadding(left, top, right, bottom);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundColor(int color) {
		// Clearing the image first lets the colour show instead of a picture loaded earlier.
		background.setImageDrawable(null);
		background.setBackgroundColor(color);
	}

	public void setContentBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setPageBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setPageBackground(int resourceId) {
		setBackgroundResource(resourceId);
	}

	public void setBackgroundRes(int resourceId) {
		setBackgroundResource(resourceId);
	}

	public void setBackgroundDrawable(Drawable drawable) {
		setBackgroundDrawable2(drawable);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundResource(int resourceId) {
		background.setImageDrawable(null);
		background.setBackgroundResource(resourceId);
	}
	
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable2(Drawable drawable) {
		background.setImageDrawable(null);
		background.setBackgroundDrawable(drawable);
	}

	public void loadBackgroundImage(String imgUrl, int placeholderRes) {
		// Removes any colour or resource background, so only the loaded image and its placeholder
		// show.
		background.setBackgroundDrawable(null);
		background.getHierarchy().setPlaceholderImage(placeholderRes);
		
		ImageLoader.loadImage(background, imgUrl);
	}

	public void setBackground(String imgUrl, int placeholderRes) {
		loadBackgroundImage(imgUrl, placeholderRes);
	}

	@SuppressWarnings("deprecation")
	public void loadBlurredBackground(String imgUrl, int placeholderRes) {
		background.setBackgroundDrawable(null);
		background.getHierarchy().setPlaceholderImage(placeholderRes);
		
		// Works like loadBackgroundImage, but Fresco's box-blur postprocessor blurs the image
		// before it is shown.
		ImageLoader.loadImageWithPostprocessor(background, new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(30), 
				imgUrl, 0, 0);
	}
	
	public FrameLayout getContentContainer() {
		return contentContainer;
	}
	
	public LinearLayout getContainer() {
		return container;
	}
	
	public ViewGroup getContentView() {
		// Null before any content is set; the cast expects the page layout's root to be a
		// ViewGroup.
		return (ViewGroup) contentView;
	}
	
	public TitleBar getTitleBar() {
		return titleBar;
	}
	
	@Override
	public void setArgument(Object argument) {
		super.setArgument(argument);
	}
	
	/**
	 * The title bar's back button. Leaving the page goes onBackClick, goBack, onBackPressed,
	 * onExit; a page overrides the step it handles.
	 */
	protected void onBackClick() {
		goBack();
	}

	protected void goBack() {
		onBackPressed();
	}

	protected void onBackPressed() {
		onExit();
	}

	protected void onExit() {
		finishHostActivity();
	}

	protected void finishHostActivity() {
		Activity activity = getHostActivity();
		// Skipped when the fragment has no host or the activity is already finishing; the
		// activity's own back handling decides whether it closes.
		if (activity != null && !activity.isFinishing()) {
			activity.onBackPressed();
		}
	}
	
	@Override
	public boolean interceptBack() {
		return super.interceptBack();
	}
}
